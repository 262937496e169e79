/*
 * Carries the item and its loaded track so that the dialog swap runs as one unit.
 * applyTrackMetadata runs before showDialog(2), so the dialog opens on the new data, starting at
 * the top.
 */
package com.mivorio.dev516441.app495156;

/**
 * Posted by Radio116608's showTrackInfo: swaps dialog 3 for dialog 2 filled from the loaded
 * track. It touches dialogs, so it must run on the UI thread.
 */
final class Radio116608ShowTrackInfoRunnable implements Runnable {
	private final Radio116608 activity;
	private final AudioItem item;
	private final LoadedTrack result;

	Radio116608ShowTrackInfoRunnable(Radio116608 activity, AudioItem item, LoadedTrack result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.applyTrackMetadata(item, result);
		activity.infoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
