/*
 * Broadcast receiver whose onReceive only calls Radio116606.usesAudioCache, which returns false,
 * and changes no state of its own.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116606$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116606 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116606.usesAudioCache();
    }

}
