/*
 * Runnable that Radio116604 posts on the UI thread to show a live stream's status.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 filled from a live stream's loaded status. Posted by showMetadata.
 */
final class ShowTrackMetadataRunnable implements Runnable {

    private final Radio116604 radio;
    private final AudioItem item;
    private final LoadedTrack result;

    ShowTrackMetadataRunnable(Radio116604 radio, AudioItem item, LoadedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyMetadata(item, result);
        // Reset after applyMetadata, so the info dialog opens at its top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
