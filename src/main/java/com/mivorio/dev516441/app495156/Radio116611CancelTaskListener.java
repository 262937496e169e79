/*
 * Cancel listener for dialog 3 that aborts the in-flight info lookup, clears pendingInfoItem and
 * removes the dialog, working only through the activity's fields.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

class Radio116611CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio116611 radio;

    Radio116611CancelTaskListener(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface ignored) {
        // With no infoTask, a cancel does nothing, and dialog 3 stays open.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
