/*
 * Click listener for the track-info dialog's buttons. It ignores which button was pressed and only
 * clears the activity's showingTrackInfo flag.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * A button click clears showingTrackInfo, the same way a cancel does.
 */
class Radio116611DismissFlagListener implements DialogInterface.OnClickListener {

    final Radio116611 radio;

    Radio116611DismissFlagListener(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
