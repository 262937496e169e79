package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding. cacheBound mirrors the connection state.
 */
final class RadioCacheConnection implements ServiceConnection {

    private final Radio116604 radio;

    RadioCacheConnection(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        // The cache file is loaded right after binding, so cache lookups hold only from here on.
        radio.cacheService.loadCache("Radio116604_cache.dat");
        Radio116604.getSelectedIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // On disconnect the flag is cleared before the cached state is.
        Radio116604.clearCacheState(radio);
        Radio116604.getSelectedIndex();
    }
}
