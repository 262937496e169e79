package com.mivorio.dev516441.app495156;

/**
 * Applies the loaded metadata and shows dialog 2 in place of dialog 3. It then sets the title from
 * the item's id.
 */
class PlayTrackTask implements Runnable {

    final Radio116611 radio;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackTask(Radio116611 radio, AudioItem item, LoadedTrack track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyMetadata(item, track);
        radio.prepareTrackInfoDialog();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getId());
    }
}
