/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, for example with the back
 * key.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116616DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio116616 radio;

    Radio116616DismissCancelListener(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
