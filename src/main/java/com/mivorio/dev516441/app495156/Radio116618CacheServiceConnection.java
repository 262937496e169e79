/*
 * Connection to the cache service of Radio116618. On connect it takes the service out of the
 * ServiceBinder, marks it ready and loads the cache file. On disconnect it clears the ready flag
 * and the pending request.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Loads the cache file when the cache service connects, and runs the loss handling when it
 * disconnects.
 */
final class Radio116618CacheServiceConnection implements ServiceConnection {
    final Radio116618 radio;

    Radio116618CacheServiceConnection(Radio116618 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or one of the two
        // casts throws ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.serviceReady = true;
        // Every connect reloads the cache from this one fixed file name.
        this.radio.audioCacheService.loadCache("Radio116618_cache.dat");
        Radio116618 owner = this.radio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before pendingRequest is dropped.
        this.radio.serviceReady = false;
        // A request still waiting for the service is discarded, not kept for the next connect.
        this.radio.pendingRequest = null;
        Radio116618 owner = this.radio;
    }
}
