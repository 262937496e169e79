/*
 * Cancel listener for Radio116602's track info progress dialog.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel of Radio116602's "getting track info" progress dialog (3). It stops the running fetch
 * and clears the pending item. With no fetch running, nothing is reset and dialog 3 stays.
 */
final class TrackInfoQueryCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116602 radio;

	TrackInfoQueryCancelListener(Radio116602 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			// After the cancel, trackInfoLoader is set to null, so a second cancel does nothing
			// and a new query can start.
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
