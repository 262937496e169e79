/*
 * Refreshes the playback position on the radio's seek bar and time text, then reposts itself every
 * second while the audio service reports playing. When audioService is null, nothing is updated
 * and nothing is rescheduled, which ends the cycle.
 */
package com.mivorio.dev516441.app495156;

final class Radio116614ProgressUpdateRunnable implements Runnable {
    final Radio116614 radio;

    Radio116614ProgressUpdateRunnable(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                // One position value drives both the seek bar and the text. In the -1 branch the
                // raw -1 still reaches setProgress, and only the text is replaced.
                int i = this.radio.audioService.getPosition();
                // A position of -1 means there is none, and the text falls back to 0:00.
                if (i != -1) {
                    this.radio.seekBar.setProgress(i);
                    Radio116614.setTimeText(this.radio, Radio116614.formatTime(i));
                } else {
                    this.radio.seekBar.setProgress(i);
                    Radio116614.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // positionUpdater is reposted every second only while playing. After a pause
                    // or stop, updates end until something posts it again.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the text changes, and the next run is posted through
                // currentTimeView. That view therefore has to be set whenever playback continues.
                int j = this.radio.audioService.getPosition();
                if (j != -1) {
                    Radio116614.setTimeText(this.radio, Radio116614.formatTime(j));
                } else {
                    Radio116614.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
