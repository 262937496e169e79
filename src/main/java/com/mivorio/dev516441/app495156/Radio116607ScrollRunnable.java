/*
 * Scrolls the held ScrollView to x 0 and the activity's saved offset. The offset is read when run
 * executes, not when the runnable is built.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's vertical scroll position from Radio116607's trackInfoScrollY.
 */
final class Radio116607ScrollRunnable implements Runnable {
	private final Radio116607 activity;
	private final ScrollView scrollView;

	Radio116607ScrollRunnable(Radio116607 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
