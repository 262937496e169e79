/*
 * Enum with two constants, one for each default play mode.
 */
package com.mivorio.dev516441.app495156;

/** Default play mode stored by PodcastPreferences under DEFAULT_PLAY_MODE. */
public enum PlayerType {
	STREAM, DOWNLOAD
}
