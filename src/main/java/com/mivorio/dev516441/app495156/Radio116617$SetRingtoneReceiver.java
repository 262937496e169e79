/*
 * Receiver that Radio116617.onStart registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. onReceive reads the action and compares it with the two names, and neither
 * comparison leads to any change.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116617$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116617 activity;

    public Radio116617$SetRingtoneReceiver(final Radio116617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action);
        }
    }
}
