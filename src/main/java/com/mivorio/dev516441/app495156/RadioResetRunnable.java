package com.mivorio.dev516441.app495156;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is emptied.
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
        // Unlike the lookup callback, clearInfoTask runs here before the fields are filled.
        Radio116617.clearPendingTrack(this.radio);
        Radio116617.clearInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio116617.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
