/*
 * Sorts the broadcasts that SetRingtoneService sends after a set-as-sound request into its
 * RINGTONE_SET and ERROR cases, comparing the intent action against each full action string. It
 * keeps the Radio116609 activity that created it in a field for use while handling them.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Radio116609$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116609 activity;

    public Radio116609$SetRingtoneReceiver(Radio116609 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(s)) {
        }
        else if("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(s)) {
        }
    }
}
