/*
 * Kinds of playlist entry and a check for whether an entry is a live stream.
 */
package com.mivorio.dev516441.app495156;

/**
 * Kind of a playlist entry, named in the RadioNNNNNN_track_types arrays: a live stream URL, the URL
 * of a .pls/.m3u playlist that the manager expands into streams, a remote audio file (cacheable),
 * or a file bundled under the playlist folder in the assets.
 */
public enum TrackType {
	STREAM, PLAYLIST, FILE, ASSET;

	/**
	 * Only STREAM is live. PLAYLIST, FILE and ASSET all return false.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}
}
