/*
 * Runnable that closes dialog 3, clears the pending lookup state and fills the track-info fields
 * from the item alone before showing dialog 2.
 */
package com.mivorio.dev516441.app495156;

/**
 * Opens dialog 2 with only the item's title and description.
 */
class Radio116611ShowTrackInfoTask implements Runnable {

    final Radio116611 radio;
    final AudioItem item;

    Radio116611ShowTrackInfoTask(Radio116611 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are always blank on this path, whatever was shown
        // before.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true when the dialog is built.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
