package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever the dialog is cancelled, for example with back.
 */
final class CancelFlagListenerB implements DialogInterface.OnCancelListener {

    private final Radio116605 radio;

    CancelFlagListenerB(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
