package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 filled from a loaded track, then sets the title from the item's key.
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
        Radio116605.fillTrackInfo(radio, item, result);
        Radio116605.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // This runs after showDialog(2), so the title is set from the key once the dialog is
        // requested.
        Radio116605.setTrackTitle(radio, item.getKey());
    }
}
