/*
 * Updates the seek bar and elapsed-time text from the player position. While the player is
 * playing, it reposts the activity's progressUpdater one second later, so updates repeat until
 * playback stops or pauses.
 */
package com.mivorio.dev516441.app495156;

final class Radio116600ProgressUpdater implements Runnable {
    final Radio116600 radio;

    Radio116600ProgressUpdater(Radio116600 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int current;
            if (this.radio.seekBar != null) {
                int current2 = this.radio.audioService.getPosition();
                // A position of -1 goes to the seek bar unchanged but is shown as 0:00 instead of
                // being formatted.
                if (current2 != -1) {
                    this.radio.seekBar.setProgress(current2);
                    this.radio.setTimeText(TimeFormatter.format(current2));
                } else {
                    this.radio.seekBar.setProgress(current2);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The repost goes through the seek bar's handler. When playback is not
                    // running, no repost happens and the loop ends.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar, only the time text is updated.
            current = this.radio.audioService.getPosition();
            if (current != -1) {
                this.radio.setTimeText(TimeFormatter.format(current));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar the repost goes through timeCurrentView, which must then be
                // non-null.
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
