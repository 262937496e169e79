/*
 * Shows the track-info dialog from loaded metadata. It removes dialog 3, lets fillTrackInfo set
 * the fields from the item and track, resets scrolling to 0, marks the dialog as showing and shows
 * dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class Radio116600TrackStartRunnable implements Runnable {
    final Radio116600 radio;
    final AudioItem item;
    final LoadedTrack track;

    Radio116600TrackStartRunnable(Radio116600 activity, AudioItem _item, LoadedTrack _track) {
        this.radio = activity;
        this.item = _item;
        this.track = _track;
    }

    @Override
    public final void run() {
        // Unlike the loader and the info callback, this leaves trackInfoTask and
        // gettingTrackInfoItem as they are.
        this.radio.removeDialog(3);
        this.radio.fillTrackInfo(this.item, this.track);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
