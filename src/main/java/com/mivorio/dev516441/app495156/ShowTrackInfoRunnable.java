/*
 * Replaces dialog 3 with dialog 2 for the item's own text. It clears the pending task and item,
 * resets scrollY, and sets showingTrackInfo before calling showDialog(2).
 */
package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class ShowTrackInfoRunnable implements Runnable {

    private final Radio116604 radio;
    private final AudioItem item;

    ShowTrackInfoRunnable(Radio116604 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed first so it is gone before dialog 2 is shown.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // scrollY returns to 0 for each item shown, whatever value the previous one left.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
