/*
 * ServiceConnection that stores Radio116603's audio cache service and loads the activity's own
 * cache file. On disconnect it lowers audioReady and clears fetchTask.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks Radio116603's cache service binding. audioReady mirrors the connection state.
 */
final class Radio116603CacheServiceConnection implements ServiceConnection {

    private final Radio116603 radio;

    Radio116603CacheServiceConnection(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // getService must return non-null, since loadCache follows without a check.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioReady = true;
        // The cache file is loaded right after binding, so cache lookups hold only from here on.
        radio.audioCacheService.loadCache("Radio116603_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.audioReady = false;
        // audioCacheService is not cleared, so it still holds the last service after disconnect.
        radio.fetchTask = null;
    }
}
