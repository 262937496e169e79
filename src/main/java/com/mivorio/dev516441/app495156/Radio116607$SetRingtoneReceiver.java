/*
 * Receiver for the two broadcasts from SetRingtoneService; its constructor stores the owning
 * activity, and onReceive recognises both actions but changes nothing in response.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116607$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio116607 radio;

	public Radio116607$SetRingtoneReceiver(Radio116607 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both the RINGTONE_SET and ERROR actions reach empty branches, so the outcome of a
		// set-ringtone request shows nothing on screen.
		if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
