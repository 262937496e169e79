/*
 * Turns playback broadcasts from the audio service into updates on the Radio116607 activity passed
 * to the constructor: play and pause buttons, seek bar, elapsed-time text, track title and list
 * rows. onReceive acts only while the service is playing a playlist that matches the activity's
 * own, so broadcasts about another playlist leave the screen alone. The activity registers it in
 * onStart and unregisters it in onStop. It reads and writes fields the activity shares with its
 * other receivers and runnables, such as seekBar, progressTimer and statusText.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives audio service broadcasts
 */
public class Radio116607$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio116607 radio;

	public Radio116607$AudioServiceReceiver(Radio116607 genericAudioActivity2)
	{
		this.radio = genericAudioActivity2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every action is ignored unless the service's playlist matches the activity's, as checked
		// by isPlayingOurPlaylist.
		if (radio.isPlayingOurPlaylist()) {
			if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {

				String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
						0);
				// valueOf throws if the STATE extra is missing (NullPointerException) or names no
				// PlayerState constant (IllegalArgumentException); neither is caught here.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						// Only the Paused state starts progressTimer; Playing, Stopped and
						// Preparing stop it and then set the current-time view visible, and both
						// steps depend on that view having been looked up.
						if (radio.progressTimer != null) {
							if (radio.currentTimeView != null) {
								radio.progressTimer.stop();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
					break;

					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressTimer != null) {
							radio.progressTimer.start();
						}
					break;

					case Stopped:
						// onStop sets seekBar to null, so it is looked up again here before the
						// position is reset to 0.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.progressTimer != null) {
							if (radio.currentTimeView != null) {
								radio.progressTimer.stop();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// The title is cleared only when the status line shows something other
						// than the no-track text, so that placeholder stays on screen after a
						// stop.
						String noTrack = radio.getString(R.string.no_track);
						if (radio.statusText != null
								&& !radio.statusText.equals(noTrack)) {
							radio.setTrackTitle("");
						}
					break;

					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.progressTimer != null) {
							if (radio.currentTimeView != null) {
								radio.progressTimer.stop();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
					break;

					default:
					break;
				}

				// Redraws the rows after any state change so they reflect the new player state.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
				// The SEEK_POSITION extra defaults to 0; the time text is updated even when there
				// is no seek bar.
				if (radio.seekBar != null) {
					int currentPosition = intent.getIntExtra(
							"com.mivorio.dev516441.app495156.extra.SEEK_POSITION",
							0);
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					int currentPosition = intent.getIntExtra(
							"com.mivorio.dev516441.app495156.extra.SEEK_POSITION",
							0);
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
				// A missing or empty now-playing text shows the no-track string instead of a blank
				// title.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = radio.getString(R.string.no_track);
				}
				else {
					// If no audio is playing and a status is shown,
					// clear the status text
					if (radio.audioService != null) {
						// Example: the service is Stopped and statusText holds an error message,
						// so an incoming title is replaced by "" instead of being shown.
						PlayerState state = radio.audioService.getState();
						if (state == PlayerState.Stopped) {
							String noTrack = radio.getString(R.string.no_track);
							if (radio.statusText != null
									&& !radio.statusText.equals(noTrack)) {
								trackTitle = "";
							}
						}
					}
				}

				radio.setTrackTitle(trackTitle);
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
				// A service error message takes the title slot; a missing message leaves the title
				// unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
