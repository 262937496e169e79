/*
 * ServiceConnection for Radio116599's audio cache service. Connect stores the service, raises
 * serviceBound and loads the activity's cache file. Disconnect lowers serviceBound and drops
 * trackInfoLoader.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116599CacheServiceConnection implements ServiceConnection {
    Radio116599CacheServiceConnection(Radio116599 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName _componentname, IBinder _ibinder) {
        ServiceBinder servicebinder = (ServiceBinder)_ibinder;
        // loadCache follows straight after this assignment, so getService must return non-null or
        // the connect callback throws.
        activity.audioCacheService = (AudioCacheService)servicebinder.getService();
        activity.serviceBound = true;
        // The file name is tied to Radio116599, which keeps this cache apart from other
        // activities' caches.
        activity.audioCacheService.loadCache("Radio116599_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
        // The bound flag is cleared before the cache store is dropped.
        activity.trackInfoLoader = null;
    }

    final Radio116599 activity;
}
