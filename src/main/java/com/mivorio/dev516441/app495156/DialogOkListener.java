/*
 * Keeps Radio116608's showingTrackInfo in step with dialog 2. The flag is set just before
 * showDialog(2), as in FileErrorRunnable, and cleared here on OK.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * OK button of Radio116608's track info dialog (2): clears showingTrackInfo; the button id is
 * ignored.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
	private final Radio116608 activity;

	DialogOkListener(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
