/*
 * Listens for the ringtone service's success and error actions on behalf of the radio activity;
 * both branches are empty, so neither broadcast changes anything here.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116602$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116602 radio;
			
	public Radio116602$SetRingtoneReceiver(Radio116602 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
