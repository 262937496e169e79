/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; the task and
 * pending track state are left untouched.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class RadioUnableToGetInfoRunnable implements Runnable {
    final Radio116617 radio;

    RadioUnableToGetInfoRunnable(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
