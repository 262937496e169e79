/*
 * Used when no track details are loaded, so it fills the info fields from the item alone.
 */
package com.mivorio.dev516441.app495156;

/**
 * Opens dialog 2 with only the item's title and description.
 */
class ShowTrackInfoTask implements Runnable {

    final Radio116610 radio;
    final AudioItem item;

    ShowTrackInfoTask(Radio116610 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Clearing the pending item and task drops any lookup still tied to this request.
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Fields the item cannot supply are blanked so values left from a previously shown track
        // do not appear.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
