/*
 * Broadcast receiver that turns audio service events into changes on the Radio116614 activity.
 * Each intent's action selects a branch. State changes drive the play and pause buttons, the
 * blink, the seek bar and a list redraw. Position changes update the seek bar and time text, and
 * text and error broadcasts set the track title. All of it is gated on the service playing this
 * activity's playlist, and the activity is reached only through the final radio field.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors audio service broadcasts into the activity's controls, list and title.
 */
public class Radio116614$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; onReceive reaches every field and helper through it.
     */
    final Radio116614 radio;

    public Radio116614$AudioServiceReceiver(Radio116614 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Compared by equals on the literal constants, so a null action matches no branch and the
        // intent is ignored.
        final String action = intent.getAction();
        
        // Every broadcast is ignored unless the service is playing this activity's playlist,
        // compared by source.
        if (radio.isPlayingCurrentPlaylist()) {
            // The actions are tested in an else-if chain, so one intent runs at most one branch.
            if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                case Preparing:
                    if (radio.audioService != null) {
                        // Only this branch reads audioService, so it is null-checked; the title
                        // stays as it was when the service is missing.
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    if (radio.seekBar != null) {
                        // A preparing track starts at 0, so the seek bar and time text are reset
                        // together.
                        radio.seekBar.setProgress(0);
                    }
                    Radio116614.setTimeText(radio, "0:00");
                    break;
                    
                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayPauseButtons(false);
                    radio.stopBlinking();
                    // The title is cleared on stop unless it already shows the no_track text.
                    if (radio.statusText != null
                            && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                    
                case Playing:
                    radio.updatePlaybackUi();
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    break;
                    
                // While paused the time blinks; any other state stops the blink.
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    Radio116614.resumePlayback(radio);
                    break;

                default:
                    break;
                }
                
                // Redrawn after every state change so row indicators follow the player.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. Both branches format the same
                    // value, and the first also moves the seek bar.
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    Radio116614.setTimeText(radio, TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    Radio116614.setTimeText(radio, TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. A stopped player blanks the title unless it already
                // shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // Example: a null or empty extra becomes the no_track string and skips the
                    // stopped check below.
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    PlayerState pState = radio.audioService.getState();
                    if (pState == PlayerState.Stopped
                            && (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track)))) {
                        // Example: the player is Stopped and the title shows a track name, so the
                        // new text is replaced by an empty title; if the title already shows
                        // no_track, the new text is used.
                        nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                // A null ERROR_MESSAGE leaves the current title untouched.
                if (errorText != null) {
                    radio.setTrackTitle(errorText);
                }
            }
        }
    }
}
