/*
 * Listens for ringtone results while the activity has it registered, keeping only the activity
 * reference and taking no action on them.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116598$SetRingtoneReceiver extends BroadcastReceiver {

		final Radio116598 activity;

		public Radio116598$SetRingtoneReceiver(Radio116598 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no update of the screen.
		}
	}
