package com.mivorio.dev516441.app495156;

final class ItemPlaybackCallback implements TrackCallback {
    ItemPlaybackCallback(Radio116598 _radioactivity, AudioItem _item) {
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

    final Radio116598 activity;
    final AudioItem item;
}
