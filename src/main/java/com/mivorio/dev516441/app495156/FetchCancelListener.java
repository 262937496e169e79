/*
 * Runs when Radio116603's progress dialog is cancelled, and works on its trackInfoTask and
 * pendingTrackItem fields directly.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * On cancel of Radio116603's progress dialog, stops the running info task with interruption and
 * clears its state and dialog.
 */
final class FetchCancelListener implements DialogInterface.OnCancelListener {

    private final Radio116603 radio;

    FetchCancelListener(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no info task, cancelling does nothing, and dialog 3 is not removed here.
        if (radio.trackInfoTask != null) {
            // cancel(true) interrupts the background thread. Clearing the fields afterwards marks
            // that no fetch is pending.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            // The dialog is removed, not just dismissed, so a later showDialog(3) builds a new
            // one.
            radio.removeDialog(3);
        }
    }
}
