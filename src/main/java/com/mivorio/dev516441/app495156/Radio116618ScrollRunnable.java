/*
 * Runnable that restores the vertical offset of Radio116618's track info scroll view.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's vertical scroll position from Radio116618's trackInfoScrollY.
 */
final class Radio116618ScrollRunnable implements Runnable {
	private final Radio116618 radio;
	private final ScrollView scrollView;

	Radio116618ScrollRunnable(Radio116618 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// The offset is read when run executes, not when the runnable was created. The horizontal
		// offset is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
