package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Posted by Radio116602 when dialog 3 opens with no item to query: it removes the progress dialog
 * and says that no track info could be got.
 */
final class Radio116602NoItemRunnable implements Runnable {
	private final Radio116602 radio;

	Radio116602NoItemRunnable(Radio116602 radio) {
		this.radio = radio;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
