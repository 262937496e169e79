/*
 * Lowers showingTrackInfo on any dialog button press. The cancel listener handles cancelling, so
 * either way of closing leaves the flag false.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Any button press lowers showingTrackInfo; the button index is ignored.
 */
final class Radio116597DismissOnClickListener implements DialogInterface.OnClickListener {
    Radio116597DismissOnClickListener(Radio116597 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Radio116597 activity;
}
