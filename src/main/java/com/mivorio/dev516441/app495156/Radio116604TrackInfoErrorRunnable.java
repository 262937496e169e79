/*
 * Runnable for the failure path of a track info lookup: it drops dialog 3 and shows a long toast
 * with the unable_to_get_track_info string.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failed track info lookup in a long toast.
 */
final class Radio116604TrackInfoErrorRunnable implements Runnable {

    private final Radio116604 radio;

    Radio116604TrackInfoErrorRunnable(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // removeDialog discards the managed dialog instead of only hiding it, so a later
        // showDialog(3) builds it again.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
