/*
 * Registered in onStart and unregistered in onStop with a filter for the RINGTONE_SET and ERROR
 * actions, so answers to ringtone requests are received while the activity is visible. onReceive
 * never reads the stored activity.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the success and error broadcasts from SetRingtoneService while the activity is started;
 * neither changes anything here.
 */
public class Radio116614$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116614 radio;

    public Radio116614$SetRingtoneReceiver(Radio116614 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
