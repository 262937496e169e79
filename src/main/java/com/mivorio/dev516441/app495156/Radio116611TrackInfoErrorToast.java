/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast
 * over the activity.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Closes dialog 3, then reports the failed lookup in a long toast.
 */
class Radio116611TrackInfoErrorToast implements Runnable {

    final Radio116611 radio;

    Radio116611TrackInfoErrorToast(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
