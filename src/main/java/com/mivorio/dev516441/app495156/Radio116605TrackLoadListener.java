/*
 * TrackCallback for loading one item's track. Success passes the item and the loaded track to
 * showMetadata. Failure only records the key, and only for codes -3 and -1.
 */
package com.mivorio.dev516441.app495156;

/**
 * Gets the outcome of loading one item's track. On success its metadata is shown.
 */
final class Radio116605TrackLoadListener implements TrackCallback {

    private final Radio116605 radio;
    private final AudioItem item;

    Radio116605TrackLoadListener(Radio116605 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack result) {
        // The item stored at construction is paired with the result, so the metadata shown belongs
        // to the item that was requested.
        radio.showMetadata(item, result);
    }

    @Override
    public void onError(String key, int errorCode) {

        String err = "onError: " + errorCode + " for: " + key;

        switch (errorCode) {
            // Only error codes -3 and -1 record the failing key in lastBadHtml. Other codes are
            // ignored.
            case -3:
            case -1:
                // Each such failure overwrites lastBadHtml, so only the most recent failing key is
                // kept.
                radio.lastBadHtml = key;
                break;
            default:
                break;
        }
    }
}
