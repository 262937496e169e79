/*
 * Receives cache service broadcasts for the radio activity, but its onReceive body is empty, so
 * every intent it gets is ignored.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for updates from the AudioCacheService.
 */
public class Radio116602$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116602 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
