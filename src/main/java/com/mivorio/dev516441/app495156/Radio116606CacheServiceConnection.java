/*
 * ServiceConnection for the cache service of Radio116606. On connect it stores the service, raises
 * serviceBound and loads the Radio116606 cache file. On disconnect it lowers serviceBound and
 * calls clearBackgroundTask on the activity.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's cache file into it.
 */
final class Radio116606CacheServiceConnection implements ServiceConnection {
 final Radio116606 activity;
 
 Radio116606CacheServiceConnection(Radio116606 activity) {
     this.activity = activity;
 }
 
 @Override
 public final void onServiceConnected(ComponentName className, IBinder service) {
     // The binder is held only long enough to reach the service.
     ServiceBinder binder = (ServiceBinder) service;
     // The cast throws unless the service hands back a ServiceBinder.
     activity.audioCacheService = (AudioCacheService) binder.getService();
     // Here serviceBound follows the cache binding.
     activity.serviceBound = true;
 
     // Each activity class loads its own cache file name.
     activity.audioCacheService.loadCache("Radio116606_cache.dat");
 }
 
 @Override
 public final void onServiceDisconnected(ComponentName className) {
     // The flag is cleared first, then clearBackgroundTask resets the rest.
     activity.serviceBound = false;
 
     // The static helper receives the activity explicitly, and its work is defined in Radio116606.
     com.mivorio.dev516441.app495156.Radio116606.clearBackgroundTask(activity);
 }
}
