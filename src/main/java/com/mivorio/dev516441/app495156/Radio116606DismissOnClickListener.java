/*
 * Button listener for the track info dialog. Any click lowers showingTrackInfo on the activity,
 * and nothing else is touched.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any dialog button; the button id is ignored.
 */
final class Radio116606DismissOnClickListener implements DialogInterface.OnClickListener {
    final Radio116606 activity;
 
    Radio116606DismissOnClickListener(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }
}
