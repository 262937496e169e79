/*
 * Shows loaded track metadata: closes progress dialog 3, copies the result into the activity's
 * track fields, resets the scroll and opens info dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class PlayTrackRunnable implements Runnable {
    final Radio116606 activity;
    final AudioItem item;
    final LoadedTrack result;
 
    PlayTrackRunnable(Radio116606 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }
 
    @Override
    public final void run() {
        activity.removeDialog(3);
        com.mivorio.dev516441.app495156.Radio116606.applyTrackInfo(activity, item, result);
        com.mivorio.dev516441.app495156.Radio116606.resetTrackInfoScroll(activity);
        // Set before showDialog so the flag already holds while dialog 2 is created or prepared.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
