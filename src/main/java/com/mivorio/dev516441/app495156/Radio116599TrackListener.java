/*
 * Passes a loaded track's metadata, with the item this listener was built for, to the activity's
 * showTrackInfo. On errors it records the stream URL for some codes.
 */
package com.mivorio.dev516441.app495156;

final class Radio116599TrackListener implements TrackCallback {
    final Radio116599 radio;
    final AudioItem item;

    Radio116599TrackListener(Radio116599 radio, AudioItem track) {
        this.radio = radio;
        this.item = track;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack metadata) {
        this.radio.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String streamUrl, int errorCode) {
        String msg =  "onError: " + errorCode + " for: " + streamUrl;

        // Only codes -1 and -3 store the URL in lastBadHtml. Any other code leaves it as it was.
        switch (errorCode) {
            case -1:
            case -3:
                this.radio.lastBadHtml = streamUrl;
                break;
            default:
                break;
        }
    }
}
