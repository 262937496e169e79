/*
 * Implemented by CacheStateListener, and called by AudioCacheMap from setState.
 */
package com.mivorio.dev516441.app495156;

/**
 * Told by the audio cache each time an entry changes its state.
 */
public interface CacheListener {
	void onStateChanged(String uri, CacheState state);
}
