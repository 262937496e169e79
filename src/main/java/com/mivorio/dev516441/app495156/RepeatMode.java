/*
 * The three repeat settings of the player. Radio116618's playback connection always sets OFF.
 */
package com.mivorio.dev516441.app495156;

/** What happens at the end of a track or of the playlist. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
