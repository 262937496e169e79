/*
 * Refreshes the elapsed-time display from the playback service's position. While the service
 * reports playing, it reposts radio.positionUpdater after 1000 ms. When a seek bar is present, the
 * bar's progress is also set and the repost goes through the seek bar. Without one, only the time
 * text changes and timeCurrentView carries the repost. Nothing happens while audioService is null.
 */
package com.mivorio.dev516441.app495156;

final class RadioProgressUpdater implements Runnable {
    final Radio116617 radio;

    RadioProgressUpdater(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // Position -1 is shown as 0:00, but the seek bar still receives -1 as its
                // progress.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio116617.showTimeText(this.radio, Radio116617.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio116617.showTimeText(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                Radio116617 owner = this.radio;
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio116617.showTimeText(this.radio, Radio116617.formatTime(position));
                } else {
                    Radio116617.showTimeText(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }

    }
}
