/*
 * Kept in serialized CacheItems, and Java serializes enum constants by name, so renaming one
 * breaks reading saved cache files.
 */
package com.mivorio.dev516441.app495156;

/** State of an entry of the audio cache; broadcast by name(). */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
