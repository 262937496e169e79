/*
 * Fills the radio's track info fields for one item from a TrackInfo result and opens dialog 2,
 * after removing dialog 3 and clearing pendingItem. Title and description always come from the
 * item, the shoutcast field is always empty, and the scroll position is reset to the top. infoTask
 * is cleared just before the dialog is shown.
 */
package com.mivorio.dev516441.app495156;

final class Radio116616TrackInfoCallback implements TrackInfoListener {
    final Radio116616 radio;
    final AudioItem item;

    Radio116616TrackInfoCallback(Radio116616 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        // See if we have any track info available.
        // If we do, display it; otherwise simply go to the trackinfo page.
        radio.removeDialog(3);
        radio.pendingItem = null;

        radio.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year become empty strings instead of null.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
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
