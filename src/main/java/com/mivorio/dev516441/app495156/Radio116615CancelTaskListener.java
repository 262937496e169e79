/*
 * When the user cancels, stops a running track info loader and drops the pending item and dialog
 * 3.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116615CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio116615 radio;

    Radio116615CancelTaskListener(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel background loading.
        if (radio.trackInfoLoader != null) {
            // The cleanup below runs only when a loader exists. With a null loader, dialog 3 stays
            // in place.
            radio.trackInfoLoader.cancel(true);
            // Loader, item and dialog are cleared together, so no half-cleared lookup state
            // remains.
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
