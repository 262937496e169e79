/*
 * Lowers the radio's showingTrackInfo flag on cancel. It is the back-out counterpart of
 * Radio116615DismissClickListener.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class Radio116615DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio116615 radio;

    Radio116615DismissCancelListener(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
