/*
 * Receiver that Radio116606 registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive compares the action with both names and changes nothing in the activity or
 * the UI.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116606$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116606 activity;

    public Radio116606$SetRingtoneReceiver(Radio116606 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            "com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(intentAction);
        }
    }
}
