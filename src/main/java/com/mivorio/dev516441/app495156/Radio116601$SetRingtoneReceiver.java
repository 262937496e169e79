/*
 * Receives the ringtone service's result broadcasts for the hosting activity; it tells the
 * RINGTONE_SET action apart from the ERROR action, and neither branch changes any state.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116601$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio116601 radio;
	
	public Radio116601$SetRingtoneReceiver(Radio116601 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
