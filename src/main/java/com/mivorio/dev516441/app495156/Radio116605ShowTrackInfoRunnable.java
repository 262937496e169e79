/*
 * Runnable that opens the track info dialog for an item without any lookup result. It clears the
 * pending lookup state, copies title and description from the item and zeroes the saved dialog
 * scroll, then shows dialog 2.
 */
package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class Radio116605ShowTrackInfoRunnable implements Runnable {

    private final Radio116605 radio;
    private final AudioItem item;

    Radio116605ShowTrackInfoRunnable(Radio116605 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Clearing trackInfoTask and pendingItem marks that no lookup is in flight when the dialog
        // opens.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zeroed so that a scroll offset saved for an earlier dialog is not reused.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
