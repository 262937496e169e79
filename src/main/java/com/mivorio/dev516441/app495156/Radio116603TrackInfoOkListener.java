/*
 * Click listener whose only effect is lowering Radio116603's showingTrackInfo. which is ignored,
 * so positive, negative and neutral buttons behave alike.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * OK button of Radio116603's track info dialog: clears showingTrackInfo for any button.
 */
final class Radio116603TrackInfoOkListener implements DialogInterface.OnClickListener {

    private final Radio116603 radio;

    Radio116603TrackInfoOkListener(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
