/*
 * Runnable that replaces dialog 3 with dialog 2 after fillTrackInfo copies the item and loaded
 * track into the activity's track-info fields.
 */
package com.mivorio.dev516441.app495156;

/**
 * Applies the loaded track info and shows dialog 2 in place of dialog 3.
 */
class Radio116612PlayTrackTask implements Runnable {

    final Radio116612 radio;
    final AudioItem item;
    final LoadedTrack track;

    Radio116612PlayTrackTask(Radio116612 radio, AudioItem item, LoadedTrack track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, track);
        // Reset so dialog 2 opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
