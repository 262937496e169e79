/*
 * Handles the result of a track info lookup for one item. It removes dialog 3, clears the pending
 * track, and fills the radio's track info fields from the item and the result. It then resets the
 * scroll position, marks track info as shown, clears the info task and shows dialog 2. The
 * shoutcast field is always emptied.
 */
package com.mivorio.dev516441.app495156;

final class RadioTrackInfoCallback implements TrackInfoListener {
    final Radio116617 radio;
    final AudioItem item;

    RadioTrackInfoCallback(Radio116617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoResult(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio116617.clearPendingTrack(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings. Title and description always
        // come from the item.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio116617.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio116617.clearInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
