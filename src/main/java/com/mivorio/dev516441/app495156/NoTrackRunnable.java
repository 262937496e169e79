package com.mivorio.dev516441.app495156;

import android.widget.Toast;

/**
 * Posted by Radio116618 when dialog 3 opens without a pending item: closes dialog 3 and shows a
 * long toast saying track info could not be fetched.
 */
final class NoTrackRunnable implements Runnable {
	private final Radio116618 radio;

	NoTrackRunnable(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
