/*
 * Runnable that carries an AudioItem and its LoadedTrack to Radio116599, where fillTrackInfo
 * receives both before dialog 2 opens.
 */
package com.mivorio.dev516441.app495156;

final class Radio116599PlayItemRunnable implements Runnable {
    Radio116599PlayItemRunnable(Radio116599 _radioactivity, AudioItem _item, LoadedTrack _track) {
        activity = _radioactivity;
        item = _item;
        info = _track;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and fills in the loaded track before showing dialog 2. showingTrackInfo
        // is raised before the dialog appears.
        activity.removeDialog(3);
        activity.fillTrackInfo(item, info);
        // The scroll offset is reset after fillTrackInfo, so the new text opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116599 activity;
    final AudioItem item;
    final LoadedTrack info;
}
