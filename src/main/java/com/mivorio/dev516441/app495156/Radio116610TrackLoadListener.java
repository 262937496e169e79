/*
 * Track-load callback bound to one item. A successful load is passed with that item to
 * applyTrackInfo, and errors only update lastHtml.
 */
package com.mivorio.dev516441.app495156;

/**
 * Hands a loaded track for the bound item to the radio. Errors only keep their message, in
 * lastHtml.
 */
class Radio116610TrackLoadListener implements TrackCallback {

    final Radio116610 radio;
    final AudioItem item;

    Radio116610TrackLoadListener(Radio116610 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack loadedTrack) {
        radio.applyTrackInfo(item, loadedTrack);
    }

    @Override
    public void onError(String message, int type) {
        String text = "onError: " + type + " for: " + message;

        // Only types -3 and -1 store the message; any other type is ignored.
        switch (type) {
            case -3: {
                // Example: onError("x", -1) or onError("x", -3) sets lastHtml to "x", while
                // onError("x", 0) leaves it unchanged.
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
