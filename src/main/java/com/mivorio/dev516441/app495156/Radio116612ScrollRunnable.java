/*
 * Applies the saved vertical offset trackInfoScrollY to the given scroll view with x at 0. It
 * reads the field when it runs, not when it is built.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class Radio116612ScrollRunnable implements Runnable {
   final Radio116612 radio;
   final ScrollView scrollView;

   Radio116612ScrollRunnable(Radio116612 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
