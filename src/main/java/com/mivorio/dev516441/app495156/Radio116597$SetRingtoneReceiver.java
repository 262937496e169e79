/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio116597 and ignores
 * both.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Created and registered in onStart and unregistered in onStop. It only keeps the activity.
 */
public class Radio116597$SetRingtoneReceiver extends BroadcastReceiver {

		final Radio116597 activity;

		public Radio116597$SetRingtoneReceiver(Radio116597 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no update of the screen.
		}
	}
