/*
 * Sends a status-page result for one AudioItem to Radio116607; the item is fixed at construction,
 * so one callback serves one fetch.
 */
package com.mivorio.dev516441.app495156;

/**
 * Radio116607's callback for a live stream's status page: the result goes to fetchTrackInfo,
 * which posts dialog 2. Codes -3 and -1 record the URL in lastBad7Html so it is not fetched again;
 * every other code is ignored.
 */
final class HtmlMetadataCallback implements TrackCallback {
	private final Radio116607 activity;
	private final AudioItem item;

	HtmlMetadataCallback(Radio116607 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		activity.fetchTrackInfo(item, track);
	}

	@Override
	public void onError(String url, int code) {
		// Code -2 has no case and leaves lastBad7Html unchanged.
		switch (code) {
			case -3:
			case -1:
				activity.lastBad7Html = url;
			break;
		}
	}
}
