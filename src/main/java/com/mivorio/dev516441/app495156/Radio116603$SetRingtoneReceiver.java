/*
 * Receives the ringtone service's result broadcasts for the radio activity and tells the set and
 * error actions apart by action string; neither branch changes any state or shows anything.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116603$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116603 radio;

    public Radio116603$SetRingtoneReceiver(Radio116603 r) {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
