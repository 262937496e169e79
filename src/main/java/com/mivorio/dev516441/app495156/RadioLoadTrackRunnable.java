/*
 * Holds a radio, an item and a loaded track. When run, it fills the track info from them, resets
 * the scroll position and sets showingTrackInfo before the dialog is shown.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 showing the loaded track's metadata.
 */
final class RadioLoadTrackRunnable implements Runnable {
    final Radio116617 radio;
    final AudioItem item;
    final LoadedTrack callback;

    RadioLoadTrackRunnable(Radio116617 radio, AudioItem item, LoadedTrack callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio116617.applyTrackInfo(this.radio, this.item, this.callback);
        Radio116617.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
