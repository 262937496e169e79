/*
 * Cancel listener for the track-info dialog that resets showingTrackInfo on the shared activity;
 * nothing else is touched and the dialog interface is ignored.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, which is set before showDialog(2).
 */
class Radio116611CancelFlagListener implements DialogInterface.OnCancelListener {

    final Radio116611 radio;

    Radio116611CancelFlagListener(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
