package com.mivorio.dev516441.app495156;

/**
 * Same display as Radio116616TrackInfoCallback with a null result, except that the info task is cleared
 * before the fields are set.
 */
final class Radio116616TrackDisplayTask implements Runnable {
    final Radio116616 radio;
    final AudioItem item;

    Radio116616TrackDisplayTask(Radio116616 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTask = null;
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
