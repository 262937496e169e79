package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, year and shoutcast are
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
        // Dialog 3 is removed before dialog 2 is shown.
        radio.removeDialog(3);
        Radio116604.resetTrackInfo(radio);
        Radio116604.clearInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio116604.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
