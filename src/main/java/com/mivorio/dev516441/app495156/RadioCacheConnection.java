/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it ready
 * and loads the cache from a fixed file name. On disconnect it clears the ready flag and drops
 * backgroundTask.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding. serviceReady mirrors the connection state.
 */
final class RadioCacheConnection implements ServiceConnection {

    private final Radio116604 radio;

    RadioCacheConnection(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        radio.audioCacheService.loadCache("Radio116604_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.backgroundTask = null;
    }
}
