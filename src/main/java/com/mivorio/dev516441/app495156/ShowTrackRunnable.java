/*
 * Removes dialog 3, fills track info from the item and the loaded result through setTrackInfo, and
 * then shows dialog 2.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 filled from a loaded track.
 */
final class ShowTrackRunnable implements Runnable {

    private final Radio116605 radio;
    private final AudioItem item;
    private final LoadedTrack result;

    ShowTrackRunnable(Radio116605 radio, AudioItem item, LoadedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        // The scroll value and the flag are set before showDialog(2), so both already hold when
        // dialog 2 is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
