/*
 * Opens info dialog 2 with only the item's own title and description: closes progress dialog 3,
 * clears the pending item and task, blanks the other track fields and resets the scroll.
 */
package com.mivorio.dev516441.app495156;

final class PrepareTrackRunnable implements Runnable {
    final Radio116606 activity;
    final AudioItem item;

    PrepareTrackRunnable(Radio116606 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        com.mivorio.dev516441.app495156.Radio116606.clearPendingItem(activity);
        com.mivorio.dev516441.app495156.Radio116606.clearPendingTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // The other fields are set to empty strings rather than null, replacing any values left
        // from an earlier track.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        com.mivorio.dev516441.app495156.Radio116606.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
