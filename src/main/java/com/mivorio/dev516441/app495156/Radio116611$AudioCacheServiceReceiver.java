/*
 * Receives a broadcast, copies the owning activity reference into a local variable, and changes
 * nothing else.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116611$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116611 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    	final Radio116611 self = activity;
    }
}
