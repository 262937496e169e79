/*
 * Connects the cache map to AudioCacheService. A setState on the map reaches broadcastStatus here
 * with the same uri and state, on the thread that made the change.
 */
package com.mivorio.dev516441.app495156;

/**
 * Hands each state change of the cache to AudioCacheService, which broadcasts it as STATUS_CHANGE.
 */
final class CacheStateListener implements CacheListener {
	private final AudioCacheService service;

	CacheStateListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String uri, CacheState state) {
		service.broadcastStatus(uri, state);
	}
}
