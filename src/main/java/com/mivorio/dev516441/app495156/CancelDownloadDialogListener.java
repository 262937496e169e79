/*
 * Undoes a running track lookup when the user cancels dialog 3, using the activity's static
 * helpers to drop the task and item.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel handler: stops pendingTask, clears pending and partial track state, and removes dialog 3.
 */
final class CancelDownloadDialogListener implements DialogInterface.OnCancelListener {
    final Radio116606 activity;
 
    CancelDownloadDialogListener(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task the cancel is ignored and dialog 3 is not removed here.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            com.mivorio.dev516441.app495156.Radio116606.clearPendingTask(activity);
            com.mivorio.dev516441.app495156.Radio116606.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
