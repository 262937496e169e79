/*
 * Lowers showingTrackInfo on any button press. It is the button counterpart of
 * Radio116615DismissCancelListener, so both ways out leave the flag false.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button of the attached dialog. The which argument is ignored.
 */
final class Radio116615DismissClickListener implements DialogInterface.OnClickListener {
    final Radio116615 radio;

    Radio116615DismissClickListener(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
