/*
 * Broadcast receiver that takes no action on any intent it receives; it only declares a field for
 * the activity.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts
 */
public class Radio116607$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio116607 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
