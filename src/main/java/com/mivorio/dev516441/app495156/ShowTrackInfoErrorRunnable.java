/*
 * Reports a failed track info lookup by removing progress dialog 3 and showing the
 * unable_to_get_track_info message as a long toast.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Radio116606 activity;
 
    ShowTrackInfoErrorRunnable(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
