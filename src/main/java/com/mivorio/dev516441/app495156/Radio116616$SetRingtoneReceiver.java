/*
 * Receives the ringtone service's success and error broadcasts for the activity. Both are accepted
 * and ignored, so the activity shows nothing in either case.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116616$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio116616 activity;

    public Radio116616$SetRingtoneReceiver(Radio116616 activity)
    {
        super();
        this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing is shown when the ringtone is set.
		} else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown.
		}
	}
}
