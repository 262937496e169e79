/*
 * Turns player broadcasts into updates of the owning activity's play and pause buttons, title
 * line, time text, seek bar and list rows. onReceive acts only while the activity's playlist
 * matches the service's playlist, and then branches on the intent action. State changes switch the
 * buttons, the blinking time display and the seek bar, and then redraw the list. Position changes
 * move the seek bar and the time text, and now-playing text and error broadcasts set the title.
 * Every read and write goes through package-visible fields and methods of the activity passed to
 * the constructor.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116611$AudioServiceReceiver extends BroadcastReceiver {

	final Radio116611 activity;
	
	/**
	 * Keeps the activity that every broadcast updates; onReceive dereferences it without a null
	 * check, so it must be a live activity.
	 */
	public Radio116611$AudioServiceReceiver(Radio116611 activity) {
		this.activity = activity;
	}
	
	/**
	 * Maps the state extra to a PlayerState and returns null for a missing extra or for a name
	 * that valueOf rejects, so an unknown state string makes the caller ignore the broadcast
	 * instead of throwing.
	 */
	private static PlayerState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// Broadcasts are ignored while the service plays a different playlist or either side is
    	// null, so playback started from another list cannot change these controls.
    	if (activity.isPlayingThisPlaylist()) {
	    	if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
	    		// update play/pause button visibility
	    		String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
	    		intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
	    		PlayerState state = parseState(stateName);
	    		// An absent or unrecognised state ends handling here, before the list is redrawn.
	    		if (state == null) {
	    			return;
	    		}
	    		switch (state) {
		    		// Preparing counts as active for the buttons and rewinds the seek bar and time
		    		// to zero for the incoming track; the title is taken from the service only
		    		// while it is bound.
		    		case Preparing:
		    			if (activity.audioService != null) {
		    				activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    			}
	    				activity.updatePlayPauseButtons(true);
	    				activity.stopTimeBlink();
			    		if (activity.seekBar != null) {
				    		activity.seekBar.setProgress(0);
			    		}
			    		activity.setTimeText("0:00");
		    			break;
	    			case Playing:
			    		activity.refreshPlayerUi();
	    				activity.updatePlayPauseButtons(true);
	    				activity.stopTimeBlink();
		    			break;
	    			// Paused shows the play button and starts the time text blinking; each of the
	    			// other three handled states stops the blinking.
	    			case Paused:
	    				activity.updatePlayPauseButtons(false);
	    				activity.startTimeBlink();
		    			break;
	    			// Stopped blanks the title unless it already shows the no-track string, so the
	    			// stopped player shows no stale track name; a null statusText is left as it
	    			// is.
	    			case Stopped:
	    				activity.resetSeekBar();
	    				activity.updatePlayPauseButtons(false);
	    				activity.stopTimeBlink();
			    		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			    			activity.setTrackTitle("");
			    		}
	    				break;
	    			default:
	    				break;
	    		}
	    		// Every recognised state change redraws the rows from the current playlist; the
	    		// cast requires the list adapter to be a BaseAdapter.
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
	    		// update the position bar if it's present
	    		if (activity.seekBar != null) {
		    		// The position is read as an int that defaults to 0 and is formatted by
		    		// TimeFormatter; without a seek bar only the time text changes.
		    		int pos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
			    	activity.seekBar.setProgress(pos);
				    activity.setTimeText(TimeFormatter.format(pos));
	    		} else {
	    			int pos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
	    			activity.setTimeText(TimeFormatter.format(pos));
	    		}
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
	    		// A missing or empty text falls back to the no-track string, while a real text is
	    		// blanked when the service reports Stopped and the title is not already the
	    		// no-track string, as in the Stopped case above.
	    		if (nowPlayingText == null || nowPlayingText.length() == 0) {
	    			nowPlayingText = activity.getString(R.string.no_track); 
	    		} else {
	    			if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
	    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    					nowPlayingText = "";
	    				}
	    			}
	    		}
	    		activity.setTrackTitle(nowPlayingText);
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
	    		// nothing to update here
	    	} else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
	    		// A broadcast without an error message leaves the title unchanged.
	    		String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
	    		if (message != null) {
		    		activity.setTrackTitle(message);
	    		}
	    	}
    	}
    }
}
