/*
 * Runnable that restores the vertical scroll of Radio116608's track info dialog.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's vertical scroll position from Radio116608's infoScrollY.
 */
final class ScrollToEnd implements Runnable {
	private final Radio116608 activity;
	private final ScrollView scrollView;

	ScrollToEnd(Radio116608 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// infoScrollY is read when run executes. The horizontal offset is always 0.
		scrollView.scrollTo(0, activity.infoScrollY);
	}
}
