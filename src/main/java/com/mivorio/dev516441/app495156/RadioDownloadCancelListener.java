/*
 * When the dialog is cancelled while an info task exists, the task is cancelled with interruption
 * allowed, the task and the pending track are cleared, and dialog 3 is removed; otherwise nothing
 * changes.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class RadioDownloadCancelListener implements DialogInterface.OnCancelListener {
    final Radio116617 radio;

    RadioDownloadCancelListener(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            Radio116617.clearInfoTask(this.radio);
            Radio116617.clearPendingTrack(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
