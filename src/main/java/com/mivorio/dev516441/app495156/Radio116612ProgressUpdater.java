/*
 * Updates the playback position once per run and keeps itself going. It writes the service
 * position to the seek bar when one exists and sets the formatted time text. While the service is
 * playing, it reposts positionTicker after 1000 ms through whichever view is in use, so the loop
 * ends on its own once playback stops.
 */
package com.mivorio.dev516441.app495156;

final class Radio116612ProgressUpdater implements Runnable {
   final Radio116612 radio;

   Radio116612ProgressUpdater(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (position != -1) {
               radio.seekBar.setProgress(position);
               radio.setTimeText(Radio116612.formatTime(position));
            } else {
               radio.seekBar.setProgress(position);
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionTicker, 1000L);
            }
         } else {
            int position = radio.audioService.getPosition();
            if (position != -1) {
               radio.setTimeText(Radio116612.formatTime(position));
            } else {
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.currentTimeView.postDelayed(radio.positionTicker, 1000L);
            }
         }
      }
   }
}
