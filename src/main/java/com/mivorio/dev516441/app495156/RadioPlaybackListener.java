package com.mivorio.dev516441.app495156;

/**
 * Track callback tied to one radio and one item. A loaded track for that item is passed to
 * loadTrackInfo.
 */
final class RadioPlaybackListener implements TrackCallback {
    final Radio116615 radio;
    final AudioItem item;

    RadioPlaybackListener(Radio116615 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        radio.loadTrackInfo(item, track);
    }

    @Override
    public final void onError(String file, int flags) {
        String msg = "onError: " + flags + " for: " + file;

        // Only flags -3 and -1 store the file in lastHtml. Any other flag changes nothing.
        switch (flags) {
            case -3:
            case -1:
                radio.lastHtml = file;
                return;
        }
    }
}
