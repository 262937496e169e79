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
        activity.audioCacheService = (AudioCacheService)servicebinder.getService();
        activity.cacheServiceBound = true;
        // The file name is tied to Radio116598, which keeps this cache apart from other
        // activities' caches.
        activity.audioCacheService.loadCache("Radio116598_cache.dat");
        activity.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheServiceBound = false;
        // The bound flag is cleared before clearCacheConnection runs.
        Radio116598.clearCacheConnection(activity);
        activity.getPlaybackMode();
    }

    final Radio116598 activity;
}
