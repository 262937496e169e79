/*
 * Ignores which button was pressed, so any click routed here resets the flag, whichever button it
 * is attached to.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * OK button of Radio116618's track info dialog (2): clears showingTrackInfo.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
	private final Radio116618 radio;

	InfoOkListener(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
