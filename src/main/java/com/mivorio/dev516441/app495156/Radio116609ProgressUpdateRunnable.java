/*
 * Position display tick for the activity. It reads audioService's position and writes it to
 * seekBar and to the time text through the activity's static helpers. It reposts the activity's
 * progressRunnable field rather than itself, so that field must hold this runnable for the loop to
 * continue.
 */
package com.mivorio.dev516441.app495156;

/**
 * Updates the position display once and reposts itself every 1000 ms while the service is playing.
 * When playback stops, the chain ends until it is posted again.
 */
final class Radio116609ProgressUpdateRunnable implements Runnable {
   final Radio116609 activity;

   Radio116609ProgressUpdateRunnable(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no audio service nothing is shown or reposted, so the chain stops here.
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 means no position, and the time text then shows 0:00.
            if(position != -1) {
               // The seek bar gets the raw position, and the text comes from formatTime of the
               // same value.
               this.activity.seekBar.setProgress(position);
               Radio116609.setTimeText(this.activity, Radio116609.formatTime(position));
            } else {
               // The seek bar is still set to -1 here. Only the text is replaced by 0:00.
               this.activity.seekBar.setProgress(position);
               Radio116609.setTimeText(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // The repost comes after the display update, so each tick shows the position before
               // it waits 1000 ms.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         } else {
            // Without a seek bar only the time text is updated, and the next run is posted on
            // timeView instead.
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               Radio116609.setTimeText(this.activity, Radio116609.formatTime(position));
            } else {
               Radio116609.setTimeText(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.timeView.postDelayed(this.activity.progressRunnable, 1000L);
            }
         }
      }

   }
}
