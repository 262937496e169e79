/*
 * Runs as a self-scheduling UI loop. Each run reads the service position, writes it to the seek
 * bar when there is one and always to the time text. While the service is playing, it posts the
 * activity's positionUpdater again after 1000 ms on a view's message queue. Whichever view carries
 * the delay must be attached for the loop to go on.
 */
package com.mivorio.dev516441.app495156;

/**
 * Shows the current playback position and re-posts itself every second while playing.
 */
final class Radio116607ProgressUpdateRunnable implements Runnable {

    final Radio116607 activity;

    Radio116607ProgressUpdateRunnable(Radio116607 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service bound, nothing is shown and nothing is re-posted, so the loop stops.
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            // The position is read once per run, so the bar and the text always show the same
            // value.
            int position = activity.audioService.getPosition();
            // A position of -1 means none is known; the time text then shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setTimeText(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setTimeText("0:00");
            }

            // Re-posted only while playing; after a pause or stop the loop ends until it is posted
            // again.
            if (activity.audioService.isPlaying()) {
                // The seek bar's handler carries the delay whenever the bar exists, so
                // currentTimeView is not needed on this path.
                activity.seekBar.postDelayed(activity.positionUpdater, 1000);
            }
        } else {
            // No seek bar: only the time text is updated

            // Same position handling as above, without the seek bar.
            int position = activity.audioService.getPosition();
            if (position != -1) {
                activity.setTimeText(TimeFormatter.format(position));
            } else {
                activity.setTimeText("0:00");
            }

            if (activity.audioService.isPlaying()) {
                // With no seek bar, the time view's handler drives the loop.
                activity.currentTimeView.postDelayed(activity.positionUpdater, 1000);
            }
        }
    }
}
