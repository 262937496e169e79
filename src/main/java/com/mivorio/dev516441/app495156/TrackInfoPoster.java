/*
 * Runnable that Radio116603 posts on the UI thread to show a live stream's status.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps Radio116603's dialog 3 for dialog 2 filled from a live stream's loaded status. Posted by
 * postTrackInfo.
 */
final class TrackInfoPoster implements Runnable {

    private final Radio116603 radio;
    private final AudioItem item;
    private final LoadedTrack result;

    TrackInfoPoster(Radio116603 radio, AudioItem item, LoadedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        // Reset after setTrackInfo, so the info dialog opens at offset 0.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
