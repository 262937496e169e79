package com.mivorio.dev516441.app495156;

/**
 * Shows the track-info dialog with only the title and stream URL filled in and the other fields
 * blank.
 */
final class Radio116599TrackLoader implements Runnable {
    final Radio116599 radio;
    final AudioItem item;

    Radio116599TrackLoader(Radio116599 activity, AudioItem track) {
        this.radio = activity;
        this.item = track;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio116599.clearTrackInfoFields(this.radio);
        // Unlike the info callback, this refreshes the metadata display before the fields are
        // filled.
        Radio116599.updateMetadataDisplay(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoStream = this.item.getStreamUrl();
        Radio116599.updateTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
