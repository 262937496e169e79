/*
 * Cancel listener for dialog 3 that stops the in-flight info lookup, forgets the item it was for
 * and removes the dialog, all through fields on the shared activity.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

class Radio116610CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio116610 radio;

    Radio116610CancelTaskListener(Radio116610 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface ignored) {
        // With no infoTask, a cancel does nothing, and dialog 3 stays open.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
