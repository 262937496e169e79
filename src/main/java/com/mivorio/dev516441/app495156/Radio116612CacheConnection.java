/*
 * Connects the screen to the cache service. On connect it takes the service from the
 * ServiceBinder, sets cacheBound and loads Radio116612_cache.dat. On disconnect it clears
 * cacheBound and pendingLoad.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116612CacheConnection implements ServiceConnection {
   final Radio116612 radio;

   Radio116612CacheConnection(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      radio.cacheBound = true;
      // cacheBound is already true before loadCache runs, so it stays true even if the load fails.
      radio.cacheService.loadCache("Radio116612_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      radio.cacheBound = false;
      radio.pendingLoad = null;
   }
}
