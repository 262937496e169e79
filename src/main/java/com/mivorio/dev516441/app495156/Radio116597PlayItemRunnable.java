/*
 * Carries a stream item and its loaded track to the main thread, where it swaps progress dialog 3
 * for info dialog 2.
 */
package com.mivorio.dev516441.app495156;

/**
 * Posted by Radio116597.showTrackInfo: shows a live stream's status in dialog 2 on the main
 * thread.
 */
final class Radio116597PlayItemRunnable implements Runnable {
    Radio116597PlayItemRunnable(Radio116597 _radioactivity, AudioItem _item, LoadedTrack _track) {
        activity = _radioactivity;
        item = _item;
        info = _track;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and fills in the loaded track before showing dialog 2. showingTrackInfo
        // is raised before the dialog appears.
        activity.removeDialog(3);
        // setTrackInfo fills the dialog fields before showDialog(2), so dialog 2 is built from
        // this track's data.
        activity.setTrackInfo(item, info);
        // The scroll resets to the top for each new track.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116597 activity;
    final AudioItem item;
    final LoadedTrack info;
}
