package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver whose onReceive does nothing with any intent.
 */
public class Radio116600$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio116600 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no update on this screen.
  }
}
