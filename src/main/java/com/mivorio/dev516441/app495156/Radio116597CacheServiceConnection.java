/*
 * Runs when the cache service binds: it stores the service in the activity, raises pendingRebind
 * and loads a cache file named for this activity. On disconnect pendingRebind drops and
 * audioCacheStore is cleared, while audioCacheService keeps its reference.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands Radio116597 the bound AudioCacheService and loads the screen's own cache file.
 */
final class Radio116597CacheServiceConnection implements ServiceConnection {
    Radio116597CacheServiceConnection(Radio116597 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName _componentname, IBinder _ibinder) {
        ServiceBinder servicebinder = (ServiceBinder)_ibinder;
        // As with the audio connection, the binder must be a ServiceBinder and its service an
        // AudioCacheService, or the casts throw.
        activity.audioCacheService = (AudioCacheService)servicebinder.getService();
        activity.pendingRebind = true;
        // The file name is tied to Radio116597, which keeps this cache apart from other
        // activities' caches.
        activity.audioCacheService.loadCache("Radio116597_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.pendingRebind = false;
        // The bound flag is cleared before the cache store is dropped.
        activity.audioCacheStore = null;
    }

    final Radio116597 activity;
}
