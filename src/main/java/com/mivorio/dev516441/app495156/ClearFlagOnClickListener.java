/*
 * Clears radio.showingTrackInfo when a dialog button is clicked, whichever button it was, as
 * CancelFlagListener does on cancel.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {

    private final Radio116604 radio;

    ClearFlagOnClickListener(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
