/*
 * Blink step for Radio116610's time display, keyed on the activity's playlistOptionsShown field,
 * which it both reads and flips. It never reposts itself, so whatever posts it sets the blink
 * rate.
 */
package com.mivorio.dev516441.app495156;

/**
 * Each run shows or hides timeView from playlistOptionsShown and then flips that flag, so repeated
 * runs make it blink.
 */
final class Radio116610BlinkRunnable implements Runnable {
   final Radio116610 activity;

   Radio116610BlinkRunnable(Radio116610 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no timeView the flag is not flipped either, so the blink phase holds.
      if(this.activity.timeView != null) {
         if(this.activity.playlistOptionsShown) {
            // Visibility 0 is VISIBLE. Visibility 4 is INVISIBLE, which keeps the view's layout
            // space.
            this.activity.timeView.setVisibility(0);
         } else {
            this.activity.timeView.setVisibility(4);
         }

         Radio116610 radio = this.activity;
         boolean visible;
         if(!this.activity.playlistOptionsShown) {
            visible = true;
         } else {
            visible = false;
         }

         // Example: playlistOptionsShown false hides the view and stores true, so the next run
         // shows it. Any other code reading this field sees it change on every run.
         radio.playlistOptionsShown = visible;
      }

   }
}
