package com.mivorio.dev516441.app495156;

final class ProgressUpdateRunnableAlt3 implements Runnable {
    final Radio116615 radio;

    ProgressUpdateRunnableAlt3(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int i = this.radio.audioService.getCurrentPosition();
                // A position of -1 means there is none, and the text falls back to 0:00.
                if (i != -1) {
                    this.radio.seekBar.setProgress(i);
                    Radio116615.setTimeText(this.radio, Radio116615.formatTime(i));
                } else {
                    this.radio.seekBar.setProgress(i);
                    Radio116615.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // positionUpdater is reposted every second only while playing. After a pause
                    // or stop, updates end until something posts it again.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                Radio116615.refreshState();
                int j = this.radio.audioService.getCurrentPosition();
                if (j != -1) {
                    Radio116615.setTimeText(this.radio, Radio116615.formatTime(j));
                } else {
                    Radio116615.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
