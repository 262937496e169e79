/*
 * Holds one item and its loaded track until run executes. Dialog 3 is removed before the fields
 * are applied.
 */
package com.mivorio.dev516441.app495156;

/**
 * Applies the loaded result through applyTrackInfo and shows dialog 2.
 */
final class TrackLoadedTask implements Runnable {
    final Radio116616 radio;
    final AudioItem item;
    final LoadedTrack result;

    TrackLoadedTask(Radio116616 radio, AudioItem item, LoadedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, result);
        // Set after applyTrackInfo, so the dialog always opens scrolled to the top, whatever that
        // call left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
