/*
 * ServiceConnection for the cache service of Radio116607. On connect it stores the service, raises
 * cacheServiceBound and loads the Radio116607 cache file. On disconnect it lowers
 * cacheServiceBound and nulls loaderTask.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file into it.
 */
final class Radio116607CacheServiceConnection implements ServiceConnection {
    final Radio116607 activity;

    Radio116607CacheServiceConnection(Radio116607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // The cast throws unless the service hands back a ServiceBinder.
        activity.audioCacheService = (AudioCacheService) binder.getService();
        // cacheServiceBound is set only after audioCacheService is assigned, so a true flag always
        // comes with a stored service.
        activity.cacheServiceBound = true;

        // Each activity class loads its own cache file name.
        activity.audioCacheService.loadCache("Radio116607_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // cacheServiceBound is cleared first, then the cache store reference is dropped.
        activity.cacheServiceBound = false;

        // Only loaderTask is set to null here, and audioCacheService keeps its last reference.
        activity.loaderTask = null;
    }
}
