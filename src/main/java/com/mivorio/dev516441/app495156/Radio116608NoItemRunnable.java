package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Posted by Radio116608 when dialog 3 opens with no item to query: it removes the progress dialog
 * and says that no track info could be got.
 */
final class Radio116608NoItemRunnable implements Runnable {
	private final Radio116608 activity;

	Radio116608NoItemRunnable(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
