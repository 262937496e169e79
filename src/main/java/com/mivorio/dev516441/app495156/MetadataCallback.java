/*
 * Sends a status-page result for one AudioItem to Radio116608; the item is fixed at construction,
 * so one callback serves one fetch.
 */
package com.mivorio.dev516441.app495156;

/**
 * Radio116608's callback for a live stream's status page: the result goes to showTrackInfo,
 * which posts dialog 2. Codes -3 and -1 record the URL in lastBadHtml so it is not fetched again;
 * every other code is ignored.
 */
final class MetadataCallback implements TrackCallback {
	private final Radio116608 activity;
	private final AudioItem item;

	MetadataCallback(Radio116608 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		activity.showTrackInfo(item, track);
	}

	@Override
	public void onError(String url, int code) {
		// Code -2 has no case and leaves lastBadHtml unchanged.
		switch (code) {
			case -3:
			case -1:
				activity.lastBadHtml = url;
			break;
		}
	}
}
