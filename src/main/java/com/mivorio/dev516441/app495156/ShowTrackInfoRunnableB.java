package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, year and shoutcast are
 * blanked.
 */
final class ShowTrackInfoRunnableB implements Runnable {

    private final Radio116605 radio;
    private final AudioItem item;

    ShowTrackInfoRunnableB(Radio116605 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        radio.removeDialog(3);
        Radio116605.resetTrackInfo(radio);
        Radio116605.clearInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio116605.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
