/*
 * Receives the ringtone service's result broadcasts for the activity, which registers this
 * receiver in onStart and unregisters it in onStop; each intent's action is read, and no activity
 * state changes.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116618$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio116618 radio;

	public Radio116618$SetRingtoneReceiver(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither broadcast is acted upon.
		if(!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action);
		}
	}
}
