/*
 * When the dialog is cancelled while radio.trackInfoLoader is set, cancels the loader with
 * cancel(true), clears track info and loading state, then removes dialog 3.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio116614 radio;

    TaskCancelListener(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            Radio116614.clearTrackInfo(this.radio);
            Radio116614.dismissLoadingState(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
