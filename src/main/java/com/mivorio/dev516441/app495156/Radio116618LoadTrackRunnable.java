/*
 * Runnable that Radio116618 posts once a track's status has loaded. It fills the info fields
 * through setTrackInfo and shows the info dialog at its top.
 */
package com.mivorio.dev516441.app495156;

/**
 * Swaps dialog 3 for dialog 2 showing the loaded track's info.
 */
final class Radio116618LoadTrackRunnable implements Runnable {
    final Radio116618 radio;
    final AudioItem item;
    final LoadedTrack callback;

    Radio116618LoadTrackRunnable(Radio116618 radio, AudioItem item, LoadedTrack callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.callback);
        // The scroll is reset after setTrackInfo, so the info dialog always opens at offset 0.
        this.radio.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
