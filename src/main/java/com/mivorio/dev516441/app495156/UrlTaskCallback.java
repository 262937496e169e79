/*
 * TrackCallback that connects Radio116618 to the stream status fetch.
 */
package com.mivorio.dev516441.app495156;

/**
 * Receives a live stream's status for Radio116618 and hands it to showTrackInfo. Codes -1 and -3
 * record the stream's URI in lastHtml, so it is not fetched again; other codes are ignored.
 */
final class UrlTaskCallback implements TrackCallback {
	private final Radio116618 radio;
	private final AudioItem item;

	UrlTaskCallback(Radio116618 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		// On failure this gets LoadedTrack.empty(), so showTrackInfo runs on every fetch.
		radio.showTrackInfo(item, track);
	}

	@Override
	public void onError(String url, int code) {
		// A failure with -1 (connection or HTTP) or -3 (not a status line) is recorded. An
		// interrupted fetch (-2) is not recorded.
		if (code == -1 || code == -3) {
			radio.lastHtml = url;
		}
	}
}
