/*
 * Receives audio cache broadcasts for Radio116597 and takes no action on any of them.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its activity field is never set here, and every broadcast is ignored.
 */
public class Radio116597$AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio116597 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no update of the screen.
		}
	}
