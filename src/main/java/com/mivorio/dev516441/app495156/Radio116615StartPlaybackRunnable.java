/*
 * Closes dialog 3, stores the item and loaded track as the radio's track info, resets the info
 * scroll offset and opens dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class Radio116615StartPlaybackRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack info;
    final Radio116615 radio;

    Radio116615StartPlaybackRunnable(Radio116615 radio, AudioItem item, LoadedTrack info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
	public final void run() {
        // Dialog 3 is removed before dialog 2 opens with the loaded track's info.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.info);
        // Offset 0 makes the new dialog start at the top rather than at a previous track's scroll
        // position.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
