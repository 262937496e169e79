/*
 * Broadcast receiver holding a Radio116599 reference; onReceive reads that reference and does
 * nothing else with the intent.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116599$AudioCacheServiceReceiver extends BroadcastReceiver
{

        public void onReceive(Context context, Intent intent)
        {
            Radio116599 radio116599 = activity;
        }

    Radio116599 activity;
}
