/*
 * Clears the radio's showingTrackInfo flag on any click in the dialog, whichever button index
 * arrives, so every button has the same effect.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio116614 radio;

    DialogClickListener(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
