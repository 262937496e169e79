package com.mivorio.dev516441.app495156;

/**
 * Same display as Radio116616TrackInfoCallback with a null result, except that access$5200 runs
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
        Radio116616.access$4800(radio);
        Radio116616.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoSource = item.getSource();
        Radio116616.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
