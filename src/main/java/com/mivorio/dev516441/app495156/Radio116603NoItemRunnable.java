package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Posted by Radio116603 when dialog 3 opens with no item to query: closes it and reports the
 * failed track info lookup in a long toast.
 */
final class Radio116603NoItemRunnable implements Runnable {

    private final Radio116603 radio;

    Radio116603NoItemRunnable(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
