/*
 * Receives the tag lookup result for an item and shows it. It removes dialog 3 and fills the
 * activity's track-info fields from the item and the result. It then resets the scroll to the top,
 * marks the info as showing and opens dialog 2. A null result still opens the dialog, with artist,
 * album and year blank. The shoutcast field is always emptied.
 */
package com.mivorio.dev516441.app495156;

final class ItemInfoCallback implements TrackInfoListener {
    ItemInfoCallback(Radio116598 _radioactivity, AudioItem _item) {
        activity = _radioactivity;
        item = _item;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if(info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Radio116598 activity;
    final AudioItem item;
}
