package com.mivorio.dev516441.app495156;

/**
 * Applies the loaded result through access$3000 and shows dialog 2. After the dialog is requested,
 * it passes the item id to access$3900.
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
        Radio116616.access$3000(radio, item, result);
        Radio116616.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Radio116616.access$3900(radio, item.getId());
    }
}
