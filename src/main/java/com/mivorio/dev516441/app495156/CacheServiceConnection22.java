package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file into it.
 */
final class CacheServiceConnection22 implements ServiceConnection {
    final Radio116607 activity;

    CacheServiceConnection22(Radio116607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // The cast throws unless the service hands back a ServiceBinder.
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheEnabled = true;

        // Each activity class loads its own cache file name.
        activity.audioCacheService.loadCache("Radio116607_cache.dat");
        com.mivorio.dev516441.app495156.Radio116607.getRequestedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // cacheEnabled is cleared first, then clearServiceState resets the rest of the service
        // state.
        activity.cacheEnabled = false;

        com.mivorio.dev516441.app495156.Radio116607.clearServiceState(activity);
        com.mivorio.dev516441.app495156.Radio116607.getRequestedIndex();
    }
}
