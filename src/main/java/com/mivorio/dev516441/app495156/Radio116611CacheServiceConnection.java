/*
 * Service connection for the cache service. Connecting stores the service, marks it bound and
 * loads the cache file. Disconnecting clears the bound flag and pendingPlaylistTask.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class Radio116611CacheServiceConnection implements ServiceConnection {

    final Radio116611 radio;

    Radio116611CacheServiceConnection(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder. The cache is loaded from Radio116611_cache.dat on
        // every connect.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCache("Radio116611_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, the pending flag is cleared and the cache binding is reset.
        radio.cacheServiceBound = false;
        // audioCacheService keeps its reference here; only cacheServiceBound drops to false.
        radio.pendingPlaylistTask = null;
    }
}
