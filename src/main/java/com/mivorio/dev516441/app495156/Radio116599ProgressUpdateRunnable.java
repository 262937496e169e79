/*
 * Runnable that copies the audio service's position to Radio116599's seek bar and time label. It
 * does nothing when no audio service is set. It reposts through activity.timeUpdater on the seek
 * bar if one exists, or on currentTimeView otherwise.
 */
package com.mivorio.dev516441.app495156;

/**
 * Updates the position once a second. It posts itself again only while isPlaying is true, so
 * pausing or stopping ends the loop.
 */
final class Radio116599ProgressUpdateRunnable implements Runnable {
    Radio116599ProgressUpdateRunnable(Radio116599 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 means none is known, and the label then reads 0:00.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    String textLabel = TimeFormatter.format(position);
                    activity.setTimeText(textLabel);
                } else {
                    // The seek bar still receives -1 here. Only the label is replaced by 0:00.
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                // The repost uses activity.timeUpdater rather than this, so the next run is
                // whatever that field holds at this moment.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
            } else {
                // Without a seek bar, only the time text is updated, and the time view carries the
                // repost.
                int position = activity.audioService.getPosition();
                if(position != -1) {
                    String textLabel = TimeFormatter.format(position);
                    activity.setTimeText(textLabel);
                } else {
                    activity.setTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.currentTimeView.postDelayed(activity.timeUpdater, 1000L);
            }
        }
    }

    final Radio116599 activity;
}
