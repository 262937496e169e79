/*
 * On cancel of its dialog, clears the activity's showingTrackInfo flag, marking the track-info
 * dialog as no longer shown.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    DismissOnCancelListener(Radio116598 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Radio116598 activity;
}
