/*
 * Clears the radio's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by the back key.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio116614 radio;

    DialogCancelListener(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
