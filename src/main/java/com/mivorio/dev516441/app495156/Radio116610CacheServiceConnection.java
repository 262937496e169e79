/*
 * Connects Radio116610 to the cache service. On connect it stores the service, sets
 * playbackRequested and loads the activity's cache file. On disconnect it clears that flag and
 * drops pendingTask.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116610CacheServiceConnection implements ServiceConnection {
   final Radio116610 activity;

   Radio116610CacheServiceConnection(Radio116610 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The service is stored and flagged as bound before loadCache, so the cache data is read as
      // soon as the connection exists.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.playbackRequested = true;
      // Each activity class reads its own cache file name.
      this.activity.cacheService.loadCache("Radio116610_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The bound flag is cleared before the pending task is dropped.
      this.activity.playbackRequested = false;
      // Only the reference is dropped, and the task is not cancelled here. cacheService is not
      // cleared either, so it still holds the last service.
      this.activity.pendingTask = null;
   }
}
