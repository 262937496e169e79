/*
 * Holds the states a Playlist records through setPlayerState; a new Playlist starts at Stopped.
 */
package com.mivorio.dev516441.app495156;

/** State of the AudioService player; broadcast by name(), so the constants keep their case. */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
