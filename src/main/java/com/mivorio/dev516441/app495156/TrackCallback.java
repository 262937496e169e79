/*
 * Callback for the status fetch of a live stream.
 */
package com.mivorio.dev516441.app495156;

/**
 * Receives what HtmlFetchTask read from a live stream server's status page. Both methods may be
 * called on the task's worker thread. A failure brings onError(url, code) followed by
 * onTrackLoaded(LoadedTrack.empty()); code -1 is a connection or HTTP failure, -2 an interrupted
 * fetch and -3 a page that is not a status line.
 */
interface TrackCallback {

	void onTrackLoaded(LoadedTrack track);

	/**
	 * On failure, this call comes before the empty onTrackLoaded, so a handler can record the URL
	 * first.
	 */
	void onError(String url, int code);
}
