/*
 * Each run flips time_current once, so posting it again and again makes the elapsed time blink. It
 * does not post itself again, and a screen without that view is left alone.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
import android.view.View;

/**
 * Blink tick for screens without their own: toggles the time_current view between visible and
 * invisible.
 */
final class ProgressCallback implements Runnable {

	private final Activity activity;

	ProgressCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		View v = activity.findViewById(R.id.time_current);
		if (v != null) {
			v.setVisibility(v.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
