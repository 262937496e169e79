/*
 * Holds the activity, the item and its loaded track so that one run can fill the track info
 * fields, reset their scroll offset and open dialog 2 in place of dialog 3.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 filled from the loaded track. It touches dialogs, so it must run on
 * the UI thread.
 */
final class Radio116607PlayTrackRunnable implements Runnable {
    final Radio116607 activity;
    final AudioItem item;
    final LoadedTrack result;

    Radio116607PlayTrackRunnable(Radio116607 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // removeDialog drops dialog 3 from the managed set, so a later showDialog(3) builds it
        // again instead of reusing it.
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        // Info fields are loaded and reset before dialog 2 is shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
