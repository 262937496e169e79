/*
 * Connects the radio to the audio cache service. Binding stores the service, marks the player
 * ready and starts loading this radio's cache file. Unbinding reverses the ready flag.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116614CacheServiceConnection implements ServiceConnection {
    final Radio116614 radio;

    Radio116614CacheServiceConnection(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // playerReady becomes true as soon as the cache service is bound. The cache file named for
        // this radio is then loaded.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        this.radio.playerReady = true;
        this.radio.audioCacheService.loadCache("Radio116614_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Readiness is cleared first, then the cache-related state is dropped.
        this.radio.playerReady = false;
        Radio116614.clearCacheState(this.radio);
    }
}
