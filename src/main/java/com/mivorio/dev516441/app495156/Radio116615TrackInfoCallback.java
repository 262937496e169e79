/*
 * Turns a lookup result for Radio116615 into dialog 2, and clears the loader and the pending item
 * so the lookup counts as finished.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills the track info fields from a lookup result, removes dialog 3 and then shows dialog 2.
 */
final class Radio116615TrackInfoCallback implements TrackInfoListener {
    final Radio116615 radio;
    final AudioItem item;

    Radio116615TrackInfoCallback(Radio116615 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        radio.removeDialog(3);
        // trackInfoItem is cleared first, and trackInfoLoader just before showDialog.
        // Radio116615CancelTaskListener then finds no loader and does nothing.
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result yields blank artist, album and year rather than an error.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        // Radio116615DismissCancelListener and Radio116615DismissClickListener reset this to false.
        radio.showingTrackInfo = true;

        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
