/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string. The duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class Radio116599TrackInfoError implements Runnable {
    final Radio116599 radio;

    Radio116599TrackInfoError(Radio116599 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
