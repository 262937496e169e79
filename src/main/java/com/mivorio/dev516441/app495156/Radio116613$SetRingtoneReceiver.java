/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, which Radio116613.onStart
 * registers it for and onStop unregisters; onReceive compares the action with both names and
 * changes no state either way.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116613$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116613 radio;

    public Radio116613$SetRingtoneReceiver(Radio116613 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action);
        }
    }
}
