/*
 * Copies the playback position from a Radio116618's service into its seek bar and elapsed-time
 * text. The next run is scheduled on the activity's time view and uses whatever the activity holds
 * in its progressRunnable field.
 */
package com.mivorio.dev516441.app495156;

/**
 * Radio116618's position tick: updates the seek bar and the elapsed-time text from the service, and
 * reposts itself every 1000 ms only while playing, so a pause ends the cycle.
 */
final class ProgressRunnable implements Runnable {
	private final Radio116618 radio;

	ProgressRunnable(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Without a bound service nothing is updated or reposted, so the cycle ends here as well.
		if (radio.audioService != null) {
			int position = radio.audioService.getPosition();
			// -1 means no position is known. The text then reads "0:00".
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			if (position != -1) {
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying() && radio.timeView != null) {
				radio.timeView.postDelayed(radio.progressRunnable, 1000L);
			}
		}
	}
}
