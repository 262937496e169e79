/*
 * Value object that holds the three tag strings of a track.
 */
package com.mivorio.dev516441.app495156;

/** Tags of an audio file or asset: artist, album and year, "" when absent. */
public class TrackInfo {

	private final String artist;
	private final String album;
	private final String year;

	/**
	 * Null values are turned into "", so the getters never return null.
	 */
	public TrackInfo(String artist, String album, String year) {
		this.artist = artist == null ? "" : artist;
		this.album = album == null ? "" : album;
		this.year = year == null ? "" : year;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
