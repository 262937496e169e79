package com.mivorio.dev516441.app495156;

/**
 * Shows the dialog with the stream metadata already at hand.
 */
final class Radio116600TrackStartRunnable implements Runnable {
    final Radio116600 radio;
    final AudioItem item;
    final StreamMetadata track;

    Radio116600TrackStartRunnable(Radio116600 activity, AudioItem _item, StreamMetadata _track) {
        this.radio = activity;
        this.item = _item;
        this.track = _track;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio116600.applyTrackMetadata(this.radio, this.item, this.track);
        Radio116600.updateTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // Requests fuller track info by id only after dialog 2 is already open.
        Radio116600.requestTrackInfo(this.radio, this.item.getId());
    }
}
