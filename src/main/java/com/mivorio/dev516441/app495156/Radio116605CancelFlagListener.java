/*
 * Dialog cancel listener that sets the activity's showingTrackInfo flag back to false, so the
 * track info dialog is treated as no longer showing.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever the dialog is cancelled, for example with back.
 */
final class Radio116605CancelFlagListener implements DialogInterface.OnCancelListener {

    private final Radio116605 radio;

    Radio116605CancelFlagListener(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
