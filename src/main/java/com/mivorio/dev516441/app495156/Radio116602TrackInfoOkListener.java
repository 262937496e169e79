/*
 * Click listener whose only effect is lowering Radio116602's showingTrackInfo. The which argument
 * is ignored, so positive, negative and neutral buttons act alike.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * OK button of Radio116602's track info dialog (2). Any button clears the flag that the info
 * runnables set before showing the dialog.
 */
final class Radio116602TrackInfoOkListener implements DialogInterface.OnClickListener {
	private final Radio116602 radio;

	Radio116602TrackInfoOkListener(Radio116602 radio) {
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
