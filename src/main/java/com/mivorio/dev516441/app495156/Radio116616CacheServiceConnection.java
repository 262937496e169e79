/*
 * Connects Radio116616 to the audio cache service. Binding stores the service, sets
 * cacheServiceBound and loads the radio's cache file. Unbinding clears the bound flag and the
 * pending request.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116616CacheServiceConnection implements ServiceConnection {
    final Radio116616 radio;

    Radio116616CacheServiceConnection(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // Get the service and signal that it's bound.
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        // The binder must be a ServiceBinder. Any other binder throws ClassCastException here.
        radio.cacheService = (AudioCacheService) binder.getService();

        // cacheServiceBound is set before loadCache starts and is cleared again on disconnect.
        radio.cacheServiceBound = true;
        radio.cacheService.loadCache("Radio116616_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Disconnect clears cacheServiceBound and pendingRequest. cacheService itself is not
        // reset here.
        radio.cacheServiceBound = false;
        // Only the reference to the pending request is dropped. Nothing here notifies or cancels
        // it.
        radio.pendingRequest = null;
    }
}
