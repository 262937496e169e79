/*
 * Cancelling the attached dialog clears the radio's showingTrackInfo flag, so track info no longer
 * counts as shown.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class RadioDialogDismissListener implements DialogInterface.OnCancelListener {
    final Radio116617 radio;

    RadioDialogDismissListener(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
