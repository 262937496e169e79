package com.mivorio.dev516441.app495156;

/**
 * Shows the track-info dialog with only the title and description filled in and the other fields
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
        this.radio.gettingTrackInfoItem = null;
        // Unlike the info callback, this clears the info task before the fields are filled.
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
