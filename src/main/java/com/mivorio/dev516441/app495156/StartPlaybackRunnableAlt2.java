package com.mivorio.dev516441.app495156;

final class StartPlaybackRunnableAlt2 implements Runnable {
    final AudioItem item;
    final LoadedTrack info;
    final Radio116615 radio;

    StartPlaybackRunnableAlt2(Radio116615 radio, AudioItem item, LoadedTrack info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
	public final void run() {
        // Dialog 3 is removed before dialog 2 opens with the loaded track's info. A further lookup
        // by link is then started.
        this.radio.removeDialog(3);
        Radio116615.applyTrackInfo(this.radio, this.item, this.info);
        Radio116615.resetDialogState(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio116615.fetchTrackInfo(this.radio, this.item.getLink());
    }
}
