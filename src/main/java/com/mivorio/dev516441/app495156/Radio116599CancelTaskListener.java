/*
 * When a dialog is cancelled, it stops an in-flight track-info lookup. The task is cancelled with
 * interruption allowed, the task and pending item are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116599CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio116599 radio;

    Radio116599CancelTaskListener(Radio116599 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing once the lookup has finished, because the info callback sets trackInfoTask
        // to null.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
