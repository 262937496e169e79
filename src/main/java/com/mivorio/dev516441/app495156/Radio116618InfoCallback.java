/*
 * Listener that gets the tags of a file or asset for Radio116618. It replaces the progress dialog
 * with the info dialog, then resets the scroll position and clears the task that produced the
 * result.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills Radio116618's track info fields from a file's or asset's tags and shows dialog 2 in place
 * of dialog 3. A null result leaves artist, album and year empty.
 */
final class Radio116618InfoCallback implements TrackInfoListener {
	private final Radio116618 radio;
	private final AudioItem item;

	Radio116618InfoCallback(Radio116618 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onInfoResult(TrackInfo info) {
		// Dialog 3 is the progress dialog, so it is removed before dialog 2 appears.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Files and assets have no stream status, so the shoutcast field is always blank on this
		// path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Radio116618ScrollRunnable reads this value, so the new dialog opens at the top and not
		// at the last offset.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Clearing infoTask means a later cancel of the progress dialog finds no task and changes
		// nothing.
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
