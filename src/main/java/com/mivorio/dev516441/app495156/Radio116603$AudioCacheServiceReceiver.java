/*
 * Broadcast receiver holding an activity reference; every received intent passes through
 * unchanged.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116603$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116603 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
