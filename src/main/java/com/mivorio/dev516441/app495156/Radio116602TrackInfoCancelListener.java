/*
 * Cancel listener whose only effect is lowering Radio116602's showingTrackInfo. The dialog
 * argument is not used.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel of Radio116602's track info dialog (2). It clears the flag that the info runnables set
 * before showing the dialog.
 */
final class Radio116602TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116602 radio;

	Radio116602TrackInfoCancelListener(Radio116602 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
