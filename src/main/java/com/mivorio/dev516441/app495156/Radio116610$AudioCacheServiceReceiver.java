/*
 * Broadcast receiver holding a package-visible Radio116610 field; onReceive only copies that field
 * into a local and changes no state.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116610$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116610 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116610 activity = this.activity;
    }
}
