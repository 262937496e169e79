package com.mivorio.dev516441.app495156;

final class ItemPlaybackCallback implements TrackCallback {
    ItemPlaybackCallback(Radio116598 _radioactivity, AudioItem _item) {
        activity = _radioactivity;
        item = _item;
    }

    @Override
    public final void onError(String itemurl, int i) {
        // Only codes -1 and -3 record the item URL in lastBadHtml. Every other code is ignored.
        switch(i) {
	        default:
	        	break;
	
	        case -1: 
	        case -3: 
	            activity.lastBadHtml = itemurl;
	            break;
        }
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        Radio116598.showLoadedTrack(activity, item, track);
    }

    final Radio116598 activity;
    final AudioItem item;
}
