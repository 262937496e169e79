/*
 * Finishes a tag lookup for a local item. It closes progress dialog 3 and clears the pending item
 * and task. It copies title and description from the item, and artist, album and year from the
 * result, then shows dialog 2 from the top.
 */
package com.mivorio.dev516441.app495156;

/**
 * Receives the file tags of an asset or file item and shows them in Radio116597's dialog 2.
 */
final class Radio116597ItemInfoCallback implements TrackInfoListener {
    Radio116597ItemInfoCallback(Radio116597 _radioactivity, AudioItem _item) {
        activity = _radioactivity;
        item = _item;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // The title comes from the item, not the tags, so it is set even when info is null.
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so nothing from an earlier track carries
        // over.
        if(info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This path never fills the Shoutcast field, so it is always blanked here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the scroll opens the new dialog at its top instead of where the previous one
        // was left.
        activity.trackInfoScrollY = 0;
        // The flag is raised before showDialog; the dismiss and cancel listeners lower it again.
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Radio116597 activity;
    final AudioItem item;
}
