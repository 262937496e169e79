/*
 * Handles a failed track info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class Radio116614TrackInfoErrorToast implements Runnable {
    final Radio116614 radio;

    Radio116614TrackInfoErrorToast(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed before the toast. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
