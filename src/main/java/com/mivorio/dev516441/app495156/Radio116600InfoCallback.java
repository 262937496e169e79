package com.mivorio.dev516441.app495156;

/**
 * Fills the track-info fields from a lookup result, then removes dialog 3 and shows dialog 2.
 */
final class Radio116600InfoCallback implements TrackInfoListener {
    final Radio116600 radio;
    final AudioItem item;

    Radio116600InfoCallback(Radio116600 radio2, AudioItem track) {
        this.radio = radio2;
        this.item = track;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio116600.clearTrackInfoFields(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set blank rather than
        // null.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here; only the title and stream URL come from the
        // item.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoStream = this.item.getStreamUrl();
        Radio116600.updateTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        Radio116600.updateMetadataDisplay(this.radio);
        this.radio.showDialog(2);
    }
}
