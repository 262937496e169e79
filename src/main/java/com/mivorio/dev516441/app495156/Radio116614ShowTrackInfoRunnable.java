/*
 * Replaces loading dialog 3 with track info dialog 2, built from the AudioItem's title and
 * description alone, with no lookup result involved.
 */
package com.mivorio.dev516441.app495156;

final class Radio116614ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio116614 radio;

    Radio116614ShowTrackInfoRunnable(Radio116614 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 2 shows only the item's own title and description. Every looked-up field is
        // blanked, so nothing carries over from a previous track.
        this.radio.removeDialog(3);
        Radio116614.dismissLoadingState(this.radio);
        Radio116614.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        // The dialog state is reset and showingTrackInfo is raised before showDialog(2), so both
        // are already in place when the dialog opens.
        Radio116614.resetDialogState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
