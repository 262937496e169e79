/*
 * Keeps Radio116618's showingTrackInfo in step with dialog 2 when that dialog is cancelled rather
 * than closed with OK.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancelling Radio116618's track info dialog (2) clears showingTrackInfo, just as the OK button does.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116618 radio;

	InfoCancelListener(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
