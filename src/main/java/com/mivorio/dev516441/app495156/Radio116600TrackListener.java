/*
 * Passes loaded metadata, with the item this listener was built for, to the activity's
 * showTrackMetadata. On errors it records the stream URL for some error codes.
 */
package com.mivorio.dev516441.app495156;

final class Radio116600TrackListener implements TrackCallback {
    final Radio116600 radio;
    final AudioItem item;

    Radio116600TrackListener(Radio116600 radio2, AudioItem track) {
        this.radio = radio2;
        this.item = track;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack metadata) {
        this.radio.showTrackMetadata(this.item, metadata);
    }

    @Override
    public final void onError(String streamUrl, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + streamUrl;

        // Codes -1 and -3 store the URL in lastBad7Html. Other codes leave it as it was, and msg
        // is built but not used.
        switch (errorCode) {
            case -1:
            case -3:
                this.radio.lastBad7Html = streamUrl;
                break;
            default:
                break;
        }
    }
}
