/*
 * Passes a status-page fetch result for one AudioItem back to Radio116603. A loaded or empty track
 * goes to postTrackInfo, and some failure codes store the page key in lastHtml.
 */
package com.mivorio.dev516441.app495156;

/**
 * Gets the outcome of loading a live stream's status page for Radio116603. On success its
 * metadata is shown.
 */
final class HtmlFetchCallback implements TrackCallback {

    private final Radio116603 radio;
    private final AudioItem item;

    HtmlFetchCallback(Radio116603 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack result) {
        radio.postTrackInfo(item, result);
    }

    @Override
    public void onError(String key, int errorCode) {
        // Code -2 falls to default and leaves lastHtml as it was.
        switch (errorCode) {
            // Only error codes -3 and -1 record the failing key in lastHtml. Other codes are
            // ignored.
            case -3:
            case -1:
                radio.lastHtml = key;
                break;
            default:
                break;
        }
    }
}
