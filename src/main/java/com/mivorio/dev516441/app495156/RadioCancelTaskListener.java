package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancelling the dialog stops a pending info task. Nothing happens when no task exists.
 */
final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio116616 radio;

    RadioCancelTaskListener(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            // cancel(true) may interrupt the running task. The task and the pending item are then cleared,
            // and dialog 3 is removed.
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
