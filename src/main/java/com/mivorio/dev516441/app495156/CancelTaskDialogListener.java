/*
 * Cancels the other activity's running trackInfoTask when dialog 3 is cancelled, then drops the
 * task and pendingItem and removes that dialog; without a task nothing happens.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class CancelTaskDialogListener 
        implements DialogInterface.OnCancelListener {
    final Radio116605 activity;
 
    CancelTaskDialogListener(Radio116605 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
