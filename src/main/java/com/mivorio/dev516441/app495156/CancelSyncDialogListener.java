/*
 * When the track-info progress dialog is cancelled, the running info task is cancelled with
 * interruption, the task and pending item are cleared and dialog 3 is removed. Nothing happens
 * when no task is set.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class CancelSyncDialogListener implements DialogInterface.OnCancelListener {
    CancelSyncDialogListener(Radio116598 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
	        activity.trackInfoTask = null;
	        activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    final Radio116598 activity;
}
