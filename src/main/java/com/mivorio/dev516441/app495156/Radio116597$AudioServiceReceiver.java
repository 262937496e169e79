/*
 * Maps AudioService broadcasts onto Radio116597's controls. State changes set the title, the
 * play/pause buttons, the seek bar and the time text; position updates move the bar and the time;
 * now-playing text sets the title; and errors replace it. The receiver reads and writes the
 * activity's package fields directly. The activity creates a fresh instance and registers it in
 * onStart, then unregisters it in onStop.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the screen from AudioService broadcasts. They are dropped unless the service plays this
 * activity's playlist.
 */
public class Radio116597$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Set once by the constructor. The activity builds a new receiver on every onStart, so
         * this never points at an older activity instance.
         */
        final Radio116597 activity;

        public Radio116597$AudioServiceReceiver(Radio116597 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlaylistActive also needs a non-null audioService, so every broadcast is dropped
            // while the activity holds no service reference.
            if (activity.isPlaylistActive()) {
                if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
                    String stateValue = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                    int playerTypeValue = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the state extra is missing or unknown.
                    PlayerState playerState = PlayerState.valueOf(stateValue);
                    switch (playerState) {
                    // Preparing resets the display for a new track. The title comes from the
                    // service, pause is shown, and the bar and time go back to zero before any
                    // position broadcast arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            String title = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(title);
                        }
                        activity.setPlayingState(true);
                        activity.showTimeDisplay();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    // updateNowPlaying writes the title only while the cached title view is null.
                    // It then sets the time and may schedule the next position tick.
                    case Playing:
                        activity.updateNowPlaying();
                        activity.setPlayingState(true);
                        activity.showTimeDisplay();
                        break;

                    case Paused:
                        activity.setPlayingState(false);
                        activity.stopProgress();
                        break;

                    // resetProgress looks the seek bar up again if onStop cleared it, then zeroes
                    // both the bar and the time text.
                    case Stopped:
                        activity.resetProgress();
                        activity.setPlayingState(false);
                        activity.showTimeDisplay();
                        // Blanks the title on stop unless it already shows the no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                    }
                    // Every state change redraws the rows.
                    BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // A missing position reads as 0.
                        int seekPos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPos);

                        // Uses the same TimeFormatter as updateNowPlaying and the progress
                        // runnables, so the label matches whichever of them updated it last.
                        String positionLabel = TimeFormatter.format(seekPos);
                        activity.setCurrentTime(positionLabel);
                    }
                    else {
                        int seekPos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);

                        String positionLabel = TimeFormatter.format(seekPos);
                        activity.setCurrentTime(positionLabel);
                    }
                }
                else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. While the player is stopped, any other text
                    // becomes blank unless the title already shows no_track.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    }
                    else {
                        if (activity.audioService != null) {
                            if (activity.audioService.getState() == PlayerState.Stopped) {
                                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    title = "";
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(title);
                }
                else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
