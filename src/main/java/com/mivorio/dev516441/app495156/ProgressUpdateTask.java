/*
 * Refreshes the shown playback position from audioService and, while playback continues, reposts
 * updateRunnable so it runs again one second later. It does nothing when no service is set, and
 * the view used for reposting is the seek bar when one exists, otherwise timeView.
 */
package com.mivorio.dev516441.app495156;

class ProgressUpdateTask implements Runnable {

    final Radio116611 radio;

    ProgressUpdateTask(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means none is available; the bar still receives -1 but the text
            // shows 0:00.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // Reposting only while playing means the refresh loop stops by itself once
                // playback ends.
                radio.seekBar.postDelayed(radio.updateRunnable, 1000);
            }
            return;
        }

        // With no seek bar, the repost goes through timeView instead.
        int position = radio.audioService.getPosition();
        if (position != -1) {
            radio.setTimeText(TimeFormatter.format(position));
        } else {
            radio.setTimeText("0:00");
        }

        if (radio.audioService.isPlaying()) {
            radio.timeView.postDelayed(radio.updateRunnable, 1000);
        }
    }
}
