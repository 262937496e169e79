/*
 * Binds Radio116601 to the audio cache service. Connect stores the service, raises audioReady and
 * loads this activity's cache file. Disconnect lowers audioReady and clears pendingAction.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116601CacheServiceConnection
  implements ServiceConnection
{

  Radio116601CacheServiceConnection(Radio116601 radio116601)
  {
  	this.radio = radio116601;
  }
  
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder must be the app's ServiceBinder and getService must be non-null, since loadCache
    // follows with no check.
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    radio.audioReady = true;
    // The file name follows this class, keeping its cache apart from Radio116602's.
    radio.audioCacheService.loadCache("Radio116601_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
  	// The ready flag drops before the cache state is released.
  	radio.audioReady = false;
    radio.pendingAction = null;
  }

  
  final Radio116601 radio;
}
