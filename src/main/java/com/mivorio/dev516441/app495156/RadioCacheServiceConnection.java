/*
 * Links the owning radio to the cache service. On connect it stores the service taken from the
 * binder, sets bindRequested and loads the cache file. On disconnect it clears the flag and the
 * load task. The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
    final Radio116617 radio;

    RadioCacheServiceConnection(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.bindRequested = true;
        this.radio.audioCacheService.loadCache("Radio116617_cache.dat");
        Radio116617 owner = this.radio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before clearLoadTask runs.
        this.radio.bindRequested = false;
        Radio116617.clearLoadTask(this.radio);
        Radio116617 owner = this.radio;
    }
}
