/*
 * Clears the activity's showingTrackInfo flag on any click in its dialog, whatever the button
 * index passed in.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    DismissOnClickListener(Radio116598 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Radio116598 activity;
}
