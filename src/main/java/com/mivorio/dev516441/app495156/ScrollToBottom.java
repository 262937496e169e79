/*
 * Runnable that restores the vertical scroll of Radio116602's track info dialog.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Posted on the scroll view of Radio116602's track info dialog; restores the saved vertical
 * offset once the dialog is laid out.
 */
final class ScrollToBottom implements Runnable {
	private final Radio116602 radio;
	private final ScrollView view;

	ScrollToBottom(Radio116602 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public void run() {
		// Reads trackInfoScrollY when run executes. The horizontal offset is always 0.
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
