/*
 * Passes a track-load result for one AudioItem to the radio, and on failure stores the error text
 * in radio.lastHtml only for statuses -3 and -1.
 */
package com.mivorio.dev516441.app495156;

final class PlaybackListener implements TrackCallback {
    final AudioItem item;
    
    final Radio116614 radio;
    
    PlaybackListener(Radio116614 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        Radio116614.handleTrackLoaded(this.radio, this.item, track);
    }
    
    @Override public final void onError(String str, int status) {
        String err = "onError: " + status + " for: " + str;
        // Any other status is ignored, so lastHtml keeps its earlier value.
        switch (status) {
            case -3:
            case -1:
                radio.lastHtml = str;
                break;
        }
    }
}
