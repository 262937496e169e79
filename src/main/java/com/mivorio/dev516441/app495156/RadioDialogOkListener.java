/*
 * Pressing any button of the attached dialog clears showingTrackInfo, whatever the which value is.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class RadioDialogOkListener implements DialogInterface.OnClickListener {
    final Radio116617 radio;

    RadioDialogOkListener(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
