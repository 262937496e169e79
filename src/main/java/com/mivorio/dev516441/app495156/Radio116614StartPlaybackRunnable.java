/*
 * Swaps dialog 3 for dialog 2, filling the radio's track info from the given item and its
 * LoadedTrack through applyTrackInfo.
 */
package com.mivorio.dev516441.app495156;

final class Radio116614StartPlaybackRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack info;
    final Radio116614 radio;

    Radio116614StartPlaybackRunnable(Radio116614 radio, AudioItem item, LoadedTrack info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
	public final void run() {
        // Dialog 3 is removed before dialog 2 opens with the loaded track's info.
        this.radio.removeDialog(3);
        Radio116614.applyTrackInfo(this.radio, this.item, this.info);
        Radio116614.resetDialogState(this.radio);
        // The flag is raised before showDialog(2), as on the radio's other paths that open dialog
        // 2.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
