/*
 * TrackInfoListener for one item that fills the activity's track info fields and shows dialog 2.
 * Title and description always come from the item given at construction. Artist, album and year
 * come from the lookup result, and the pending item and task are cleared around the update.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills the track info fields from the item and the lookup result, then shows dialog 2.
 */
final class Radio116606TrackInfoListener implements TrackInfoListener {
    final Radio116606 activity;
    final AudioItem item;

    Radio116606TrackInfoListener(Radio116606 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoResult(TrackInfo trackInfo) {
        // Dialog 3 is removed and old info cleared before the new fields are set.
        activity.removeDialog(3);
        // Clearing the pending item first means the lookup is no longer treated as waiting while
        // the fields change.
        com.mivorio.dev516441.app495156.Radio116606.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank. Title and description always come
        // from the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The saved scroll is reset, so a previous dialog's offset does not carry over.
        com.mivorio.dev516441.app495156.Radio116606.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The pending task is dropped just before showDialog, after every field is filled.
        com.mivorio.dev516441.app495156.Radio116606.clearPendingTask(activity);
        activity.showDialog(2);
    }
}
