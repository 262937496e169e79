package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and URL. Every other field is emptied.
 */
final class RadioResetRunnable implements Runnable {
    final Radio116617 radio;
    final AudioItem item;

    RadioResetRunnable(Radio116617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Unlike the lookup callback, resetTrackInfo runs here before the fields are filled.
        Radio116617.clearTrackInfo(this.radio);
        Radio116617.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio116617.resetInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
