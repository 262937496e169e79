/*
 * Stops an in-flight track info fetch when progress dialog 3 is cancelled, clearing the task and
 * the pending item.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel of Radio116597's progress dialog 3: stops the running track info fetch.
 */
final class Radio116597CancelSyncDialogListener implements DialogInterface.OnCancelListener {
    Radio116597CancelSyncDialogListener(Radio116597 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Cancels the info task, allowing interruption. With no task present, the dialog and the
        // track info are left untouched.
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
	        // Clearing both references means a later request starts with no task and no item left
	        // over from this one.
	        activity.trackInfoTask = null;
	        activity.trackInfoItem = null;
            // removeDialog discards the managed dialog, so the next showDialog(3) builds it anew.
            activity.removeDialog(3);
        }
    }

    final Radio116597 activity;
}
