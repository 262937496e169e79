/*
 * Lowers showingTrackInfo when the track info dialog is cancelled. Together with the button
 * listener, this means both cancelling and pressing a button leave the flag false.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancelling the dialog lowers showingTrackInfo, which was raised before showDialog.
 */
final class Radio116597DismissOnCancelListener implements DialogInterface.OnCancelListener {
    Radio116597DismissOnCancelListener(Radio116597 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Radio116597 activity;
}
