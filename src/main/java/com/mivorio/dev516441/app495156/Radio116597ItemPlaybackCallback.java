/*
 * Callback for a live stream's track fetch: a loaded track is passed, with the item captured at
 * construction, to showTrackInfo.
 */
package com.mivorio.dev516441.app495156;

/**
 * Receives the status page of a live stream for Radio116597's track info dialog.
 */
final class Radio116597ItemPlaybackCallback implements TrackCallback {
    Radio116597ItemPlaybackCallback(Radio116597 _radioactivity, AudioItem _item) {
        activity = _radioactivity;
        item = _item;
    }

    @Override
    public final void onError(String itemurl, int i) {
        // Only codes -1 and -3 record the item URL in lastHtml. Every other code is ignored.
        switch(i) {
	        default:
	        	break;
	
	        case -1: 
	        case -3: 
	            activity.lastHtml = itemurl;
	            break;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.showTrackInfo(item, track);
    }

    /**
     * The item is fixed when the callback is built, so the result is shown against the item that
     * was requested.
     */
    final Radio116597 activity;
    final AudioItem item;
}
