package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button, since which is ignored.
 */
final class ClearFlagOnClickListenerB implements DialogInterface.OnClickListener {

    private final Radio116605 radio;

    ClearFlagOnClickListenerB(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
