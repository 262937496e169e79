/*
 * Handles a track info lookup result. It removes dialog 3, copies the item's title and description
 * plus the artist, album and year from the result, then opens dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class Radio116614TrackInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Radio116614 radio;

    Radio116614TrackInfoCallback(Radio116614 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoResult(TrackInfo result) {
        this.radio.removeDialog(3);
        Radio116614.dismissLoadingState(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year instead of failing. The shoutcast field is
        // blank in both cases, so it never keeps an older value.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio116614.resetDialogState(this.radio);
        this.radio.showingTrackInfo = true;
        // clearTrackInfo runs after the fields are set and before dialog 2 is shown.
        Radio116614.clearTrackInfo(this.radio);
        this.radio.showDialog(2);
    }
}
