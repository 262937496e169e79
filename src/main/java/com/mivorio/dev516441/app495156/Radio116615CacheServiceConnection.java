/*
 * Connects Radio116615 to the audio cache service. Binding stores the service and loads the
 * radio's cache file. Unbinding clears the bound flag and the loader task reference.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116615CacheServiceConnection implements ServiceConnection {
    final Radio116615 radio;

    Radio116615CacheServiceConnection(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // cacheServiceBound becomes true as soon as the cache service is bound. The cache file named
        // for this radio is then loaded.
        this.radio.audioCacheService = (AudioCacheService) ((com.mivorio.dev516441.app495156.ServiceBinder) ibinder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.loadCache("Radio116615_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Readiness is cleared first, then the cache-related state is dropped.
        this.radio.cacheServiceBound = false;
        // Only the reference is dropped; nothing here cancels the task itself.
        this.radio.loaderTask = null;
    }
}
