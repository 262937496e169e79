/*
 * Receives a TrackInfo and writes the title, artist, album, year, shoutcast and description fields
 * on the activity. It clears pendingItem and infoTask, then opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev516441.app495156;

/**
 * Radio116608's callback for the tags of a file or an asset: fills the track info fields from the
 * item and the result, then swaps dialog 3 for dialog 2. A null result leaves artist, album and
 * year blank. It touches dialogs, so it must be called on the UI thread.
 */
final class Radio116608TrackInfoCallback implements TrackInfoListener {
	private final Radio116608 activity;
	private final AudioItem item;

	Radio116608TrackInfoCallback(Radio116608 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onInfoResult(TrackInfo info) {
		activity.removeDialog(3);
		// pendingItem and infoTask are both cleared here, so the progress cancel listener finds no
		// task afterwards and does nothing.
		activity.pendingItem = null;
		// Title and description always come from the item, whatever info holds.
		activity.trackInfoTitle = item.getTitle();
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is blanked on every result.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.infoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
