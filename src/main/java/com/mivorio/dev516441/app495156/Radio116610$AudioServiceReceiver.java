/*
 * Turns playback broadcasts from the audio service into updates on the Radio116610 screen. State
 * changes drive the play/pause buttons, progress updater, seek bar, time label and list rows,
 * while position, now-playing text and error broadcasts set the seek bar, time label and title.
 * Every broadcast is dropped unless isPlaylistActive holds, so a service working on another
 * playlist cannot overwrite this screen. Radio116610.onStart registers one instance for these five
 * actions and onStop unregisters it, and the receiver writes the activity's package-visible fields
 * directly.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116610$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116610 activity;

    public Radio116610$AudioServiceReceiver(Radio116610 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        // isPlaylistActive is also false while audioService is null, so nothing is applied until
        // the service connection has set it.
        if(!this.activity.isPlaylistActive()) {
            return;
        }

        if("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(string)) {
        String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
        if(stateName == null) {
            return;
        }

        PlayerState state;
        try {
            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant; such broadcasts are dropped before any UI change.
            state = PlayerState.valueOf(stateName);
        }
        catch(IllegalArgumentException e) {
            return;
        }

        switch(state) {
        case Paused: {
            this.activity.updatePlayPauseButtons(false);
            // The progress updater runs only while paused; the Playing, Preparing and Stopped
            // cases stop it and make the time label visible again (0 is View.VISIBLE).
            if(this.activity.progressUpdater != null) {
                this.activity.progressUpdater.start();
            }

            break;
        }
        case Playing: {
            this.activity.updateNowPlaying();
            this.activity.updatePlayPauseButtons(true);
            if(this.activity.progressUpdater != null && this.activity.timeView != null) {
                this.activity.progressUpdater.stop();
                this.activity.timeView.setVisibility(0);
            }

            break;
        }
        case Preparing: {
            if(this.activity.audioService != null) {
                // Preparing marks a new track: the title comes from the service's now-playing
                // text, and the seek bar and time label return to zero before any position
                // broadcast arrives.
                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            }

            this.activity.updatePlayPauseButtons(true);
            if(this.activity.progressUpdater != null && this.activity.timeView != null) {
                this.activity.progressUpdater.stop();
                this.activity.timeView.setVisibility(0);
            }

            if(this.activity.seekBar != null) {
                this.activity.seekBar.setProgress(0);
            }

            this.activity.setTimeText("0:00");
            break;
        }
        case Stopped: {
            if(this.activity.seekBar == null) {
                // Radio116610.onStop sets seekBar to null, so the first Stopped broadcast after a
                // restart looks the view up again before resetting it.
                this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
            }

            if(this.activity.seekBar != null) {
                this.activity.seekBar.setProgress(0);
            }

            this.activity.setTimeText("0:00");
            this.activity.updatePlayPauseButtons(false);
            if(this.activity.progressUpdater != null && this.activity.timeView != null) {
                this.activity.progressUpdater.stop();
                this.activity.timeView.setVisibility(0);
            }

            // The title is blanked only when it shows something other than the no-track string, so
            // that placeholder survives a stop.
            if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                this.activity.setTrackTitle("");
            }
            break;
        }
        default:
            break;
        }

        // Runs for any parsed state, including ones without a case above, so the list rows are
        // redrawn against the updated playlist state.
        BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        }
        else {
        // With no cached seek bar only the time label follows the position; the extra defaults to
        // 0 when absent.
        if("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(string)) {
            if(this.activity.seekBar != null) {
                int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeText(TimeFormatter.format(position));
            }
            else {
                this.activity.setTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0)));
            }
        }
        else if("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(string)) {
            String trackTitle = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes the no-track string. Otherwise, while the service is
            // stopped and the title shows something else, the title is emptied: stopped with title
            // "Station A" and text "Station B" gives an empty title.
            if(trackTitle == null || trackTitle.length() == 0) {
                trackTitle = this.activity.getString(R.string.no_track);
            }
            else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                trackTitle = "";
            }

            this.activity.setTrackTitle(trackTitle);
        }
        else if("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(string)) {
        }
        else if("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(string)) {
            // A missing message leaves the current title in place.
            String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
            }
        }
        }
    }
}
