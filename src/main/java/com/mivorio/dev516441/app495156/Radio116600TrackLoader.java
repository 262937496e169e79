package com.mivorio.dev516441.app495156;

/**
 * Shows the track-info dialog with only the title and stream URL filled in and the other fields
 * blank.
 */
final class Radio116600TrackLoader implements Runnable {
    final Radio116600 radio;
    final AudioItem item;

    Radio116600TrackLoader(Radio116600 activity, AudioItem track) {
        this.radio = activity;
        this.item = track;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio116600.clearTrackInfoFields(this.radio);
        // Unlike the info callback, this refreshes the metadata display before the fields are
        // filled.
        Radio116600.updateMetadataDisplay(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoStream = this.item.getStreamUrl();
        Radio116600.updateTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
