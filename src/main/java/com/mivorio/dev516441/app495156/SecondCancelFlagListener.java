package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, which is set before showDialog(2).
 */
class SecondCancelFlagListener implements DialogInterface.OnCancelListener {

    final Radio116611 radio;

    SecondCancelFlagListener(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
