/*
 * Together with the cancel listener, it leaves showingTrackInfo false whichever way dialog 2 is
 * closed, whether by the button or by cancel.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * OK button of Radio116607's track info dialog (2): clears showingTrackInfo; the button id is
 * ignored.
 */
final class Radio116607TrackInfoOkListener implements DialogInterface.OnClickListener {
	private final Radio116607 activity;

	Radio116607TrackInfoOkListener(Radio116607 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
