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
        // The cache is reloaded from Radio116599_cache.dat on every connect.
        this.radio.audioCacheService.loadCache("Radio116600_cache.dat");
        Radio116600.getStreamType();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before handleCacheDisconnect runs.
        this.radio.audioServiceReady = false;
        Radio116600.handleCacheDisconnect(this.radio);
        Radio116600.getStreamType();
    }
}
