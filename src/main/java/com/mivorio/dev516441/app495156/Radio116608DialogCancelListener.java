/*
 * Resets showingTrackInfo on cancel, so the activity no longer counts dialog 2 as open; nothing
 * else is touched.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Clears Radio116608's showingTrackInfo when the track info dialog (2) is cancelled, for example
 * with Back.
 */
final class Radio116608DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116608 activity;

	Radio116608DialogCancelListener(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
