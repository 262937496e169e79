/*
 * Any button click on the dialog clears showingTrackInfo, the same flag the cancel listener
 * clears. The which argument is ignored.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116599ClickListener implements DialogInterface.OnClickListener {
    final Radio116599 radio;

    Radio116599ClickListener(Radio116599 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
