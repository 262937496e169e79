/*
 * Immutable holder for one status-page reading; HtmlFetchTask builds it from the page's seven
 * fields, and callbacks read it through the getters.
 */
package com.mivorio.dev516441.app495156;

/**
 * Status of a live stream's server, read from its status page: listeners, server status, bitrate
 * and the song now playing. empty() is one shared instance that callers compare by reference.
 */
public class LoadedTrack {

	/**
	 * All zeros with an empty title. empty() always returns this instance, so == tells a failed
	 * fetch from a reading, even one that is all zeros.
	 */
	private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	public LoadedTrack(int current, int status, int peak, int max, int unique, int bitrate, String songTitle) {
		this.currentListeners = current;
		this.status = status;
		this.peakListeners = peak;
		this.maxListeners = max;
		this.uniqueListeners = unique;
		this.bitrate = bitrate;
		// A null title becomes "", so getSongTitle never returns null.
		this.songTitle = songTitle == null ? "" : songTitle;
	}

	public static LoadedTrack empty() {
		return EMPTY;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}
