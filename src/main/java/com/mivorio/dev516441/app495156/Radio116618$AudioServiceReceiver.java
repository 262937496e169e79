/*
 * Mirrors AudioService broadcasts onto the activity's player controls, but only while the service
 * is playing the activity's own playlist; broadcasts about any other playlist are dropped. The
 * receiver keeps no state of its own. It writes through the activity's package-visible fields and
 * methods: seekBar, statusText, setTitleText, the play/pause button helper and the time-blink
 * helpers.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116618$AudioServiceReceiver extends BroadcastReceiver {

	final Radio116618 radio;

	public Radio116618$AudioServiceReceiver(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(radio.isPlayingThisPlaylist()) {
			if("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is null or not a PlayerState constant. Stopped
				// and Paused show the Play button, and Preparing and Playing show Pause. Only
				// Paused makes the elapsed time blink.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons(false /* playing */);
						radio.stopTimeBlink();
						// A stop blanks the title, unless the title currently shows the no_track
						// text; in that case the text is kept.
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTitleText("");
						}
						break;
					case Preparing:
						if(radio.audioService != null) {
							radio.setTitleText(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true /* playing */);
						radio.stopTimeBlink();
						if(radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Playing:
						radio.refreshNowPlaying();
						radio.updatePlayPauseButtons(true /* playing */);
						radio.stopTimeBlink();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false /* playing */);
						radio.startTimeBlink();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so that the row indicators follow
				// the player state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is optional, so the elapsed-time text is updated whether or not the
				// bar exists.
				if(radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes no_track. Real text is blanked while the service
				// is stopped, unless the title shows no_track, which matches the Stopped branch
				// above.
				if(text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				}
				else if(radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
				}
				radio.setTitleText(text);
			}
			else if("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
				if(error != null) {
					radio.setTitleText(error);
				}
			}
		}
	}
}
