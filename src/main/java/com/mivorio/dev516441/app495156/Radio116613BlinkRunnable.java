package com.mivorio.dev516441.app495156;

import android.view.View;

// Blinks the current time view by toggling its visibility on each run.
final class Radio116613BlinkRunnable implements Runnable {
   final Radio116613 radio;

   Radio116613BlinkRunnable(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.timeCurrentView != null) {
         if (radio.unusedFlag) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         // The flag flips after each run, so runs alternate visible and invisible. A null view
         // leaves the flag unchanged.
         radio.unusedFlag = !radio.unusedFlag;
      }
   }
}
