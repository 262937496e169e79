package com.mivorio.dev516441.app495156;

/** Order in which a playlist's tracks are played. */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
