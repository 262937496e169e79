/*
 * Writes the audio service's current position to the seek bar and, formatted by TimeFormatter, to
 * the time text, then reposts itself every 1000 ms while playing. A null audioService ends the
 * cycle with no update.
 */
package com.mivorio.dev516441.app495156;

final class Radio116615ProgressUpdateRunnable implements Runnable {
    final Radio116615 radio;

    Radio116615ProgressUpdateRunnable(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int i = this.radio.audioService.getPosition();
                // A position of -1 means there is none, and the text falls back to 0:00.
                if (i != -1) {
                    this.radio.seekBar.setProgress(i);
                    this.radio.setTimeText(TimeFormatter.format(i));
                } else {
                    // The raw -1 still reaches setProgress; only the text is replaced.
                    this.radio.seekBar.setProgress(i);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // positionUpdater is reposted every second only while playing. After a pause
                    // or stop, updates end until something posts it again.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated, and the next run is posted on
                // currentTimeView. That view must then be set whenever playback continues.
                int j = this.radio.audioService.getPosition();
                if (j != -1) {
                    this.radio.setTimeText(TimeFormatter.format(j));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
