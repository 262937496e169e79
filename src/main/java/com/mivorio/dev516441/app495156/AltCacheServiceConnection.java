/*
 * Binds the audio cache service to the screen: on connect it stores the service, sets the bound
 * flag and loads the named cache file through it; on disconnect it clears the flag and the pending
 * task.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.os.IBinder;

final class AltCacheServiceConnection
  implements android.content.ServiceConnection
{

  AltCacheServiceConnection(Radio116602 radio116602)
  {
  	this.radio = radio116602;
  }
  
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    radio.serviceFlag = true;
    radio.audioCacheService.loadCache("Radio116602_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName componentname)
  {
  	radio.serviceFlag = false;
    radio.pendingTask = null;
  }

  
  final Radio116602 radio;
}
