/*
 * Clears the radio's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * was.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116616DismissClickListener implements DialogInterface.OnClickListener {
    final Radio116616 radio;

    Radio116616DismissClickListener(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
