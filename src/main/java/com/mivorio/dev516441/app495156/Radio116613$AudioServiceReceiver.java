/*
 * Turns the audio service's broadcasts into updates of the Radio116613 screen. Each broadcast is
 * dropped unless the service is playing the activity's own playlist. STATE_CHANGED drives the play
 * and pause buttons, time blinking, seek bar and title through the activity's static helpers and
 * then redraws the list. POSITION_CHANGED moves the seek bar and time text, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. Radio116613.onStart registers one instance and
 * onStop unregisters it.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116613$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; set once in the constructor.
     */
    final Radio116613 radio;

    public Radio116613$AudioServiceReceiver(Radio116613 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist needs a bound service whose playlist matches the activity's, so
        // broadcasts that arrive before binding or while another playlist plays change nothing.
        if (this.radio.isPlayingPlaylist()) {
            String description;
            if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                PlayerState playerState;
                // valueOf throws if the STATE extra is missing or is not the name of a PlayerState
                // constant, so the sender must put the enum's name there.
                playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Preparing:
                        // Preparing a new track: the title comes from the service, the buttons
                        // show pause, and the seek bar and time restart at 0:00.
                        if (this.radio.audioService != null) {
                            this.radio.setTitleText(this.radio.audioService.getNowPlayingText());
                        }
                        Radio116613.showPlaying(this.radio, true);
                        Radio116613.stopTimeBlink(this.radio);
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio116613.showTime(this.radio, "0:00");
                        break;
                    case Stopped:
                        Radio116613.resetPosition(this.radio);
                        Radio116613.showPlaying(this.radio, false);
                        Radio116613.stopTimeBlink(this.radio);
                        // A title that already reads no_track is kept; any other title is blanked
                        // when playback stops.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTitleText("");
                        }
                        break;
                    case Playing:
                        Radio116613.showsTrackImage();
                        Radio116613.showsTimeText();
                        // Playing: updatePlaybackUi refreshes title, time and buttons and
                        // schedules the position updater.
                        this.radio.updatePlaybackUi();
                        Radio116613.showPlaying(this.radio, true);
                        Radio116613.stopTimeBlink(this.radio);
                        break;
                    case Paused:
                        Radio116613.showPlaying(this.radio, false);
                        // Paused: the play button returns and the time text blinks until a later
                        // Playing, Preparing or Stopped state calls stopTimeBlink.
                        Radio116613.startTimeBlink(this.radio);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the list can reflect the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int position;
                if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
                    // With a seek bar the position moves it as well; without one only the time
                    // text changes.
                    if (this.radio.seekBar != null) {
                        position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(position);
                        Radio116613.showTime(this.radio, Radio116613.formatTime(position));
                    } else {
                        Radio116613.showsTimeText();
                        position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                        Radio116613.showTime(this.radio, Radio116613.formatTime(position));
                    }
                } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio116613.showsNowPlayingText();
                    description = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                    // An absent or empty text shows no_track. A real text is blanked while the
                    // service is stopped, unless the title already reads no_track.
                    if (description != null && description.length() != 0) {
                        if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            description = "";
                        }
                    } else {
                        description = this.radio.getString(R.string.no_track);
                    }
                    this.radio.setTitleText(description);
                } else if (!"com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
                    // TRACK_CHANGED passes through with no effect; ERROR shows its message as the
                    // title only when one is present.
                    description = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                    if (description != null) {
                        this.radio.setTitleText(description);
                    }
                }
            }
        }
    }
}
