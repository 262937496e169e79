/*
 * Runs on Radio116618's UI thread and rewrites its track-info fields directly. It clears
 * pendingItem and infoTask so that no fetch is left in progress.
 */
package com.mivorio.dev516441.app495156;

/**
 * Posted by Radio116618 when an asset cannot be opened: shows dialog 2 with only the item's title
 * and description in place of dialog 3.
 */
final class ErrorRunnable implements Runnable {
	private final Radio116618 radio;
	private final AudioItem item;

	ErrorRunnable(Radio116618 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		// removeDialog discards dialog 3 completely, so it is built fresh the next time it is
		// shown.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll position is reset so the dialog opens at the top of the new text.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
