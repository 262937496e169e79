/*
 * Dialog click listener that clears the radio's showingTrackInfo flag on any click, whichever
 * button index was pressed.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

class DismissFlagListener implements DialogInterface.OnClickListener {

    final Radio116610 radio;

    DismissFlagListener(Radio116610 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
