/*
 * Each run reads the position once for both the seek bar and the time text. While playing, it
 * re-posts progressRunnable after 1000 ms, on the seek bar or, if there is none, on timeCurrent.
 */
package com.mivorio.dev516441.app495156;

/**
 * Shows Radio116608's current playback position and re-posts itself every second while playing.
 * With no service bound, nothing is shown and the loop stops.
 */
final class Radio116608ProgressRunnable implements Runnable {
	private final Radio116608 activity;

	Radio116608ProgressRunnable(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService == null) {
			return;
		}

		// A position of -1 means none is known; the time text then shows 0:00.
		int position = activity.audioService.getPosition();
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(position);
		}
		if (position != -1) {
			activity.setTimeText(TimeFormatter.format(position));
		}
		else {
			activity.setTimeText("0:00");
		}

		if (activity.audioService.isPlaying()) {
			if (activity.seekBar != null) {
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
			}
			else {
				// timeCurrent is only used when there is no seek bar, and it is not checked, so it
				// must be set on that path.
				activity.timeCurrent.postDelayed(activity.progressRunnable, 1000);
			}
		}
	}
}
