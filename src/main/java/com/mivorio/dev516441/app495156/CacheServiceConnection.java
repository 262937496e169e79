/*
 * Stores the cache service from the binder on the activity, sets pendingRebind and asks the
 * service to load its cache from a fixed file name. On disconnect it clears pendingRebind and
 * nulls the activity's audioCacheStore, which is a different field from cacheService.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    CacheServiceConnection(Radio116598 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName _componentname, IBinder _ibinder) {
        ServiceBinder servicebinder = (ServiceBinder)_ibinder;
        activity.cacheService = (AudioCacheService)servicebinder.getService();
        activity.pendingRebind = true;
        activity.cacheService.loadCache("Radio116598_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.pendingRebind = false;
        // The bound flag is cleared before the cache store is dropped.
        activity.audioCacheStore = null;
    }

    final Radio116598 activity;
}
