package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService broadcasts; it takes no action.
 */
public class Radio116618$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio116618 radio;

	/**
	 * Broadcasts are accepted and ignored; nothing in the activity changes.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116618 radio = this.radio;
	}
}
