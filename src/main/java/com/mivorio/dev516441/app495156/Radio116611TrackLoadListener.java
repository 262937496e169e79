/*
 * Track-load callback for one item. A loaded track goes to applyMetadata together with audioItem,
 * and errors of type -3 or -1 store their message in lastHtml.
 */
package com.mivorio.dev516441.app495156;

/**
 * Hands a loaded track for audioItem to the radio. Errors only keep their message, in lastHtml.
 */
class Radio116611TrackLoadListener implements TrackCallback {

    final Radio116611 radio;
    final AudioItem audioItem;

    Radio116611TrackLoadListener(Radio116611 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public void onTrackLoaded(LoadedTrack loadedTrack) {
        radio.applyMetadata(audioItem, loadedTrack);
    }

    @Override
    public void onError(String message, int type) {
        String text = "onError: " + type + " for: " + message;

        // Only types -3 and -1 store the message; any other type is ignored.
        switch (type) {
            case -3: {
                // Example: onError("msg", -3) sets lastHtml to "msg", while onError("msg", 2)
                // leaves it unchanged.
                radio.lastHtml = message;
                break;
            }
            case -1: {
                radio.lastHtml = message;
                break;
            }
            default: {
                break;
            }
        }
    }
}
