package com.mivorio.dev516441.app495156;

/**
 * Load callback for one track: metadata goes to postTrackInfo, and some errors keep their
 * message.
 */
final class TrackErrorListener implements TrackCallback {
    final Radio116606 activity;
    final AudioItem item;
 
    TrackErrorListener(Radio116606 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
 
    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        com.mivorio.dev516441.app495156.Radio116606.postTrackInfo(activity, item, loadedTrack);
    }
 
    @Override
    public final void onError(String message, int lastHttpCode) {
        String errorDetail = "onError: " + lastHttpCode + " for: " + message;
        // Only codes -3 and -1 store the message in lastMetadataHtml; every other code is ignored.
        switch (lastHttpCode) {
        case -3:
        case -1:
            activity.lastMetadataHtml = message;
            break;
        }
    }
}
