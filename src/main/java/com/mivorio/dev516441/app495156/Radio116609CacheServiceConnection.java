/*
 * Connects the Radio116609 activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound and loads the activity's cache file. On disconnect it clears the flag and lets
 * the activity react through onCacheUnbound.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116609CacheServiceConnection implements ServiceConnection {
   final Radio116609 activity;

   Radio116609CacheServiceConnection(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The service is stored and flagged as bound before loadCache, so the cache data is read as
      // soon as the connection exists.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      // Each activity class reads its own cache file name.
      this.activity.audioCacheService.loadCache("Radio116609_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The bound flag is cleared before onCacheUnbound runs.
      this.activity.cacheServiceBound = false;
      // audioCacheService itself is not cleared here, so it still holds the last service when
      // onCacheUnbound runs.
      Radio116609.onCacheUnbound(this.activity);
   }
}
