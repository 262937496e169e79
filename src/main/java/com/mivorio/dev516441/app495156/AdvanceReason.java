/*
 * Passed to Playlist.next so that a finished track can be told apart from a skip request.
 */
package com.mivorio.dev516441.app495156;

/** Why the playlist moves on: the user asked, or the track ended (repeat one replays it). */
public enum AdvanceReason {
	MANUAL, TRACK_END
}
