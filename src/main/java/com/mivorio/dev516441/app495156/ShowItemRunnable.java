package com.mivorio.dev516441.app495156;

/**
 * Closes dialog 3, then shows the info dialog with only the item's title and description. The
 * tag fields are left blank.
 */
final class ShowItemRunnable implements Runnable {
    ShowItemRunnable(Radio116598 _radioactivity, AudioItem _item) {
        activity = _radioactivity;
        item = _item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116598 activity;
    final AudioItem item;

}
