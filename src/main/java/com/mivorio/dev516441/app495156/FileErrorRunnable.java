/*
 * Works on Radio116608's package-private fields from the UI thread. It ends the pending fetch,
 * fills the track-info fields, and sets showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev516441.app495156;

/**
 * Posted by Radio116608 when an asset cannot be opened: swaps dialog 3 for dialog 2 showing only
 * the item's own title and description.
 */
final class FileErrorRunnable implements Runnable {
	private final Radio116608 activity;
	private final AudioItem item;

	FileErrorRunnable(Radio116608 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		// Dialog 3 is removed first so that the two dialogs are never on screen together.
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// The tag fields are blanked, since no tags could be read from the file.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// infoScrollY is reset so the new text opens at its top.
		activity.infoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
