/*
 * Progress Runnable for Radio116604. It does nothing without an audio service, and otherwise
 * copies the service position to the seek bar and the time label. The repost target is
 * radio.progressUpdater, posted on the seek bar or, without one, on timeText.
 */
package com.mivorio.dev516441.app495156;

/**
 * Moves the seek bar and elapsed time to the service position, and reposts itself every 1000 ms
 * while playing.
 */
final class Radio116604ProgressUpdater implements Runnable {

    private final Radio116604 radio;

    Radio116604ProgressUpdater(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            // The seek bar receives the raw position even when it is -1. Only the label
            // substitutes 0:00.
            int pos = radio.audioService.getPosition();
            // A position of -1 is shown as "0:00" instead of being formatted.
            if (pos != -1) {
                radio.seekBar.setProgress(pos);
                radio.setTimeText(TimeFormatter.format(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.setTimeText("0:00");
            }
            // Once playback stops it is no longer reposted, so something else must post it again.
            if (radio.audioService.isPlaying()) {
                // Posting radio.progressUpdater rather than this means the next run is whatever
                // that field holds at this moment.
                radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
        } else {
            // Without a seek bar, timeText is the posting view and is dereferenced here.
            int pos = radio.audioService.getPosition();
            if (pos != -1) {
                radio.setTimeText(TimeFormatter.format(pos));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.timeText.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }
}
