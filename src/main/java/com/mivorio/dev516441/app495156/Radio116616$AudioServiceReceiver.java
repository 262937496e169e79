/*
 * Reacts to the audio service's broadcasts by updating the owning activity's play and pause
 * buttons, seek bar, time text and title, but only while the service is playing the activity's own
 * playlist. The constructor stores the activity, and the receiver then reads its package-visible
 * fields (audioService, seekBar, statusText) and calls its helper methods directly. A state-change
 * broadcast carries a PlayerState name that drives a switch, after which the list rows are
 * redrawn. Position, now-playing text and error broadcasts each update a single view.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Indicates when the player state or title changes.
 */

public class Radio116616$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio116616 activity;

    public Radio116616$AudioServiceReceiver(Radio116616 activity)
    {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isPlayingPlaylist needs a bound service whose playlist matches the activity's, so when
		// it is false every broadcast is dropped, errors included.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or is not a PlayerState name, so
				// senders must always include a valid name.
				PlayerState state = PlayerState.valueOf(stateText);
	
				// Update UI controls.
				switch (state) {
				// While preparing, the buttons already show the playing state, and the seek bar
				// and time are reset to zero before any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTitleText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
		
					// Clear the title unless it shows the no-track label.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTitleText("");
					}
					break;
				default:
					break;
				}

				// The cast assumes the list adapter is a BaseAdapter. Redrawing the rows lets
				// their indicators follow the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar can be null after onStop clears it, so the time text is updated in
				// both branches.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
	
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(Radio116616.formatTime(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					activity.setTimeText(Radio116616.formatTime(seekPosition));
				}
			} else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track label. Otherwise, when the
				// service is stopped and the title shows anything other than that label, the title
				// is cleared instead.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTitleText(nowPlayingText);
			} else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
				// A null error message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTitleText(errorMessage);
				}
			}
		}
	}
}
