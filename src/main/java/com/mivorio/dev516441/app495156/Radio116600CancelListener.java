/*
 * Clears the Radio116600 activity's showingTrackInfo flag when a dialog it is set on is cancelled.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116600CancelListener implements DialogInterface.OnCancelListener {
    final Radio116600 radio;

    Radio116600CancelListener(Radio116600 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
