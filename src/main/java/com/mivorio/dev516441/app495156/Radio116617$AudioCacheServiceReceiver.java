/*
 * Broadcast receiver whose onReceive calls Radio116617.isCacheFlagSet, which returns false, and
 * drops the result; nothing else happens.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116617$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116617 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116617.isCacheFlagSet();
    }
}
