/*
 * Receives the results of a track load for one item, and a loaded track is passed on with that
 * item to postTrackInfo. On error, only codes -3 and -1 store the source string in lastHtml; any
 * other code leaves the radio unchanged.
 */
package com.mivorio.dev516441.app495156;

final class RadioPlaybackCallback implements TrackCallback{
    final Radio116617 radio;
    final AudioItem item;

    RadioPlaybackCallback(Radio116617 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        Radio116617.postTrackInfo(this.radio, this.item, track);
    }

    @Override
    public final void onError(String source, int index) {
        String message = "onError: " + index + " for: " + source;
        switch (index) {
            case -3:
            case -1:
                this.radio.lastHtml = source;
                break;
            default:
                break;
        }
    }
}
