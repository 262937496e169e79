/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts and takes no action for either
 * of them. Any other action also passes through without effect, and the stored activity reference
 * is not read.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116611$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio116611 activity;
	
	public Radio116611$SetRingtoneReceiver(Radio116611 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// no action needed
		} else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
			// no action needed
		}
	}
}
