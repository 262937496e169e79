/*
 * TrackInfoListener for one item's lookup. It fills the activity's track info fields from the item
 * and the result, clears the pending lookup state and replaces progress dialog 3 with info dialog
 * 2. The item fixed at construction supplies title and description, whatever the result holds.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills the track info fields from a lookup result, then swaps dialog 3 for dialog 2.
 */
final class Radio116605TrackInfoCallback implements TrackInfoListener {

    private final Radio116605 radio;
    private final AudioItem item;

    Radio116605TrackInfoCallback(Radio116605 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onInfoResult(TrackInfo result) {
        radio.removeDialog(3);
        // pendingItem is cleared here and trackInfoTask just before showing, so no lookup counts
        // as pending once dialog 2 is up.
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast stays blank on this path even when a result is present.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Every field is assigned before the scroll reset and showDialog(2).
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoTask is dropped last, after all fields are filled.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
