package com.mivorio.dev516441.app495156;

import android.view.View;

// Blinks the current time view by toggling its visibility on each run.
final class Radio116612BlinkRunnable implements Runnable {
   final Radio116612 radio;

   Radio116612BlinkRunnable(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.currentTimeView != null) {
         if (radio.pendingStart) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }
         // The flag flips after each run, so runs alternate visible and invisible. A null view
         // leaves the flag unchanged.
         radio.pendingStart = !radio.pendingStart;
      }
   }
}
