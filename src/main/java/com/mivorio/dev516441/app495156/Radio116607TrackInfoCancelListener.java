/*
 * Keeps showingTrackInfo false after a cancel, so the flag only reports dialog 2 as open while it
 * is showing; the dialog argument is unused.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears Radio116607's showingTrackInfo when the track info dialog (2) is cancelled, for example
 * with Back.
 */
final class Radio116607TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116607 activity;

	Radio116607TrackInfoCancelListener(Radio116607 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
