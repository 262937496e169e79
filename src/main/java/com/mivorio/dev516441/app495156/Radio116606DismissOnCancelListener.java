/*
 * Cancel listener for the track info dialog that only lowers the activity's showingTrackInfo flag.
 * Back or a touch outside the dialog ends up here.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with Back.
 */
final class Radio116606DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio116606 activity;
 
    Radio116606DismissOnCancelListener(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
