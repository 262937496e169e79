/*
 * ServiceConnection for the cache service. On connect it stores the service, raises
 * audioServiceReady and loads the Radio116605 cache file into it. On disconnect it lowers the flag
 * and drops listHelper.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding through audioServiceReady.
 */
final class Radio116605CacheConnection implements ServiceConnection {

    private final Radio116605 radio;

    Radio116605CacheConnection(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Here audioServiceReady follows the cache binding, not the playback binding.
        radio.audioServiceReady = true;
        // The cache file is loaded right after binding, so lookups hold only from here on.
        radio.cacheService.loadCache("Radio116605_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the cached state is.
        radio.audioServiceReady = false;
        radio.listHelper = null;
    }
}
