/*
 * Connects the screen to the cache service. On connect it stores the service from the
 * ServiceBinder, sets initialized and loads Radio116613_cache.dat. On disconnect it clears
 * initialized and calls clearLoadRequest.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116613CacheConnection implements ServiceConnection {
   final Radio116613 radio;

   Radio116613CacheConnection(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      radio.initialized = true;
      // initialized is already true before loadCache runs, so it stays true even if the load
      // fails.
      radio.cacheService.loadCache("Radio116613_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      radio.initialized = false;
      Radio116613.clearLoadRequest(radio);
   }
}
