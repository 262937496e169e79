/*
 * Click listener for the track info dialog. It changes no view and only lowers the activity's
 * showingTrackInfo flag, the same as the cancel path.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button, since which is ignored.
 */
final class Radio116605ClearFlagOnClickListener implements DialogInterface.OnClickListener {

    private final Radio116605 radio;

    Radio116605ClearFlagOnClickListener(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
