/*
 * Stores the bound AudioCacheService in Radio116608 and sets playbackFlag while connected; the
 * binder must be a ServiceBinder or the cast throws.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio116608's connection to AudioCacheService: loads this activity's own cache file into it.
 */
final class PlaylistConnection implements ServiceConnection {
	private final Radio116608 activity;

	PlaylistConnection(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioCacheService = (AudioCacheService) binder.getService();
		activity.playbackFlag = true;

		// Every connection reloads from the same fixed file name, so each bind reads the cache
		// again.
		activity.audioCacheService.loadCache("Radio116608_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.playbackFlag = false;
		activity.pendingPlayback = null;
	}
}
