/*
 * On each broadcast, onReceive only calls Radio116613.usesAudioCache, which returns the constant
 * false, so no activity state changes.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116613$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116613 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116613 radio = this.radio;
        Radio116613.usesAudioCache();
    }
}
