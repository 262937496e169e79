package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * No broadcast is acted on, and the activity field is never read here.
 */
public class Radio116616$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio116616 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling in this activity.
	}
}
