/*
 * Screen setup hook that each screen calls in onCreate.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;

/**
 * Stand-in for a session/initialisation wrapper of the original app, called once in each screen's
 * onCreate. Does nothing.
 */
final class WindowHelper {

	private WindowHelper() {
	}

	/**
	 * Empty body: calling it has no effect on the activity.
	 */
	static void apply(Activity a) {
	}
}
