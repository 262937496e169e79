/*
 * Broadcast receiver holding a Radio116614 reference. onReceive only copies that field into a
 * local, so no broadcast changes the activity.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes no action on any broadcast it receives.
 */
public class Radio116614$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116614 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116614 radio = this.radio;
    }
}
