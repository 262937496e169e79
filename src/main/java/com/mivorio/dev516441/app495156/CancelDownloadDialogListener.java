package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel handler: stops infoTask, clears pending and partial track state, and removes dialog 3.
 */
final class CancelDownloadDialogListener implements DialogInterface.OnCancelListener {
    final Radio116606 activity;
 
    CancelDownloadDialogListener(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling changes nothing and dialog 3 stays.
        if (activity.infoTask != null) {
            // cancel(true) also interrupts the worker thread if it is running.
            activity.infoTask.cancel(true);
            com.mivorio.dev516441.app495156.Radio116606.clearPendingTrack(activity);
            com.mivorio.dev516441.app495156.Radio116606.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
