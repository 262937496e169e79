/*
 * Reads the audio service's playback position, shows it on the seek bar and as formatted time
 * text, and reposts itself as progressUpdater while the service plays. With audioService null it
 * does nothing and the cycle stops.
 */
package com.mivorio.dev516441.app495156;

final class Radio116616ProgressUpdateTask implements Runnable {
    final Radio116616 radio;

    Radio116616ProgressUpdateTask(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // The position is read once per run, so the bar and the text always show the same
                // value.
                int position = radio.audioService.getPosition();

                // A position of -1 is still written to the seek bar, while the time text shows
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio116616.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Posts progressUpdater again after 1000 ms only while the service is playing.
                    // Otherwise no further update is scheduled here.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the time text is updated and the next run is posted on
                // currentTimeView.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(Radio116616.formatTime(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // This relies on currentTimeView being set whenever there is no seek bar and
                    // playback continues.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
