/*
 * Clears Radio116602's pending lookup and sets every track info field, so dialog 2 never shows
 * values left from an earlier track.
 */
package com.mivorio.dev516441.app495156;

/**
 * Posted by Radio116602 when an asset cannot be opened for its tags. It replaces the progress
 * dialog (3) with the track info dialog (2) showing only the item's title and description.
 */
final class ItemErrorRunnable implements Runnable {
	private final Radio116602 radio;
	private final AudioItem item;

	ItemErrorRunnable(Radio116602 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void run() {
		radio.removeDialog(3);
		// pendingTrackItem and trackInfoLoader are cleared so the activity keeps no reference to
		// the failed lookup.
		radio.pendingTrackItem = null;
		radio.trackInfoLoader = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
