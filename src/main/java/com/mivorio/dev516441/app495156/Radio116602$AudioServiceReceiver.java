/*
 * Updates the radio activity's controls from the audio service's broadcasts, but only while the
 * service holds the same playlist as the activity. STATE_CHANGED sets the play/pause buttons, the
 * blinking time and the title from the player state, then redraws the list.
 * NOW_PLAYING_TEXT_CHANGED sets the title, POSITION_CHANGED moves the seek bar and the time text,
 * and ERROR shows its message as the title. The activity registers it in onStart and unregisters
 * it in onStop, so it acts only while the activity is started.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver to listen at runtime for updates from the AudioService.
 */
public class Radio116602$AudioServiceReceiver extends BroadcastReceiver {
	final Radio116602 radio;

	public Radio116602$AudioServiceReceiver(Radio116602 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist are dropped so they cannot overwrite this screen's
		// controls.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent
						.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
				// Ignore the player type for now ...
				switch (PlayerState.valueOf(playerState)) {
				case Preparing:
					if (radio.audioService != null)
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					radio.updatePlayPauseVisibility(true);
					radio.stopTimeBlinking();
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setCurrentTime("0:00");
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseVisibility(true);
					radio.stopTimeBlinking();
					break;
				case Paused:
					radio.updatePlayPauseVisibility(false);
					radio.startTimeBlinking();
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseVisibility(false);
					radio.stopTimeBlinking();
					// On stop, a real title is cleared, but a shown no_track text is left in
					// place.
					if (radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
				default:
					break;
				}
				// Redrawing the list lets each row show the new player state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newValue = intent
						.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. While the service is stopped, any other
				// text becomes an empty title, unless no_track is already shown.
				if (newValue == null || newValue.length() == 0)
					newValue = radio.getString(R.string.no_track);
				// Keep the title cleared while playback is stopped.
				else if (radio.audioService != null &&
						radio.audioService.getState() == PlayerState.Stopped &&
						radio.statusText != null &&
						!radio.statusText.equals(radio.getString(R.string.no_track)))
					newValue = "";

				radio.setTrackTitle(newValue);
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
				int position;

				// Without a seek bar only the time text is updated.
				if (radio.seekBar != null) {
					position = intent.getIntExtra(
							"com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					position = intent.getIntExtra(
							"com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
				if (error != null)
					radio.setTrackTitle(error);
			}
		}
	}
}
