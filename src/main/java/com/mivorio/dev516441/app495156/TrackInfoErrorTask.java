/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, with the
 * radio as the Context.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Radio116615 radio;

    TrackInfoErrorTask(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
