/*
 * Turns a track-info lookup result into the activity's info dialog. It removes dialog 3 and copies
 * title and description from the stored item, and artist, album and year from the result. It then
 * resets scrolling, marks the dialog as showing, clears the task and shows dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class Radio116600InfoCallback implements TrackInfoListener {
    final Radio116600 radio;
    final AudioItem item;

    Radio116600InfoCallback(Radio116600 radio2, AudioItem track) {
        this.radio = radio2;
        this.item = track;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // On a null result the dialog still opens. Artist, album and year are set to empty strings
        // so no values from an earlier track remain.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here; only the title and description come from
        // the item.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset goes back to 0 so the dialog opens at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
