/*
 * Broadcast receiver for SetRingtoneService's RINGTONE_SET and ERROR actions; onReceive compares
 * the action with both names and changes no state of the activity it holds.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116599$SetRingtoneReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(s))
            "com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(s);
    }

    final Radio116599 activity;

    public Radio116599$SetRingtoneReceiver(Radio116599 radio116599)
    {
        super();
        activity = radio116599;
    }
}
