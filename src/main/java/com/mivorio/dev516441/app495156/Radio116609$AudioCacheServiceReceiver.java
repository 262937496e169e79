/*
 * A BroadcastReceiver tied to a Radio116609 through its package-private activity field, which no
 * constructor assigns.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116609$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116609 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116609 activity = this.activity;
    }
}
