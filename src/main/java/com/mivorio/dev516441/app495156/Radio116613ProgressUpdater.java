/*
 * Updates the playback position once per run and keeps itself going. When a seek bar exists it
 * gets the service position, and showTime receives the formatted time. While the service is
 * playing, positionUpdater is reposted after 1000 ms through the seek bar or timeCurrentView, so
 * the loop ends on its own once playback stops.
 */
package com.mivorio.dev516441.app495156;

final class Radio116613ProgressUpdater implements Runnable {
   final Radio116613 radio;

   Radio116613ProgressUpdater(Radio116613 radio) {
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
               Radio116613.showTime(radio, Radio116613.formatTime(position));
            } else {
               radio.seekBar.setProgress(position);
               Radio116613.showTime(radio, "0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
         } else {
            Radio116613.showsTimeText();
            int position = radio.audioService.getPosition();
            if (position != -1) {
               Radio116613.showTime(radio, Radio116613.formatTime(position));
            } else {
               Radio116613.showTime(radio, "0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
         }
      }
   }
}
