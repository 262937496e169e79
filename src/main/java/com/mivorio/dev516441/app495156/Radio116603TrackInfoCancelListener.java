/*
 * Cancel listener that holds Radio116603 only to lower showingTrackInfo. It does nothing else to
 * the dialog or the activity, and its dialog argument is unused.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears Radio116603's showingTrackInfo whenever the track info dialog is cancelled, for example
 * with back.
 */
final class Radio116603TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    private final Radio116603 radio;

    Radio116603TrackInfoCancelListener(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
