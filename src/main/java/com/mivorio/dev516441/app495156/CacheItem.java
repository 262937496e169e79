/*
 * A serializable record of one cache entry, stored in AudioCacheMap's HashMap and written to disk
 * with it. The fields are package-private so the map sets them directly. A new item starts as
 * NONE, not completed, with zero progress and status.
 */
package com.mivorio.dev516441.app495156;

import java.io.Serializable;

/**
 * One entry of the audio cache: the local path of a remote file, its state, download progress
 * and status, and whether the file is complete.
 */
public class CacheItem implements Serializable {
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	CacheState state = CacheState.NONE;
	boolean completed;
	int progress;
	int status;

	/** The shared answer for a uri the cache does not hold; never changed. */
	static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isCompleted() {
		return completed;
	}
}
