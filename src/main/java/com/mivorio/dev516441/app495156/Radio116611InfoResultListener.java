/*
 * Receives a track-info lookup result for one bound item and copies it into the activity's
 * track-info fields before showing dialog 2. pendingInfoItem and infoTask are cleared, so no
 * lookup stays marked as in flight.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills the track info fields for the bound item from a lookup result, then shows dialog 2.
 */
class Radio116611InfoResultListener implements TrackInfoListener {

    final Radio116611 radio;
    final AudioItem item;

    Radio116611InfoResultListener(Radio116611 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onInfoResult(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            // A null result blanks artist, album and year, so stale values from a previous dialog
            // never show.
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
