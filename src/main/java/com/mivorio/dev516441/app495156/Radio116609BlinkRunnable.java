/*
 * Blink step for the activity's time display, driven only by the activity's blinkVisible field.
 * The runnable holds no state of its own and never reposts itself, so whatever posts it sets the
 * blink rate.
 */
package com.mivorio.dev516441.app495156;

/**
 * Each run shows or hides timeView from blinkVisible and then flips the flag, so repeated runs
 * make it blink.
 */
final class Radio116609BlinkRunnable implements Runnable {
   final Radio116609 activity;

   Radio116609BlinkRunnable(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no timeView the flag is not flipped either, so the blink phase holds until a view
      // exists.
      if(this.activity.timeView != null) {
         if(this.activity.blinkVisible) {
            // Visibility 0 is VISIBLE. Visibility 4 is INVISIBLE, which keeps the view's layout
            // space.
            this.activity.timeView.setVisibility(0);
         } else {
            this.activity.timeView.setVisibility(4);
         }

         Radio116609 radio = this.activity;
         boolean visible;
         if(!this.activity.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         // Example: blinkVisible true shows the view and stores false, so the next run hides it
         // and stores true.
         radio.blinkVisible = visible;
      }

   }
}
