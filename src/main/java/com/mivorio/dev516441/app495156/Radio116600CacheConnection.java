package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116600CacheConnection implements ServiceConnection {
    final Radio116600 radio;

    Radio116600CacheConnection(Radio116600 activity) {
        this.radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // audioServiceReady is set by this cache connection, not by the player connection.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.audioServiceReady = true;
        // The cache is reloaded from Radio116600_cache.dat on every connect.
        this.radio.audioCacheService.loadCache("Radio116600_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before the cache store is dropped.
        this.radio.audioServiceReady = false;
        this.radio.shareTask = null;
    }
}
