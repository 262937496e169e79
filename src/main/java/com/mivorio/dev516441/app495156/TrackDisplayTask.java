package com.mivorio.dev516441.app495156;

/**
 * Same display as Radio116615TrackInfoCallback with a null result, except that the loader is cleared before
 * the fields are set.
 */
final class TrackDisplayTask implements Runnable {
    final Radio116615 radio;
    final AudioItem item;

    TrackDisplayTask(Radio116615 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoLoader = null;

        radio.trackInfoTitle = item.getTitle();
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
