/*
 * Updates the activity's playback controls from the audio service's broadcasts. Nothing happens
 * unless the activity's playlist matches the one the service holds, so broadcasts about another
 * playlist leave this screen alone. State changes set the play/pause buttons, seek bar, time text
 * and time blinking; position changes move the seek bar and time; text changes and errors set the
 * track title. The receiver reads and writes the activity's package-level fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116600$AudioServiceReceiver extends BroadcastReceiver {
  final Radio116600 radio;

  /**
   * The activity is passed in so this receiver can change its views and fields; it never changes
   * which activity it points to.
   */
  public Radio116600$AudioServiceReceiver(Radio116600 activity) {
    this.radio = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (this.radio.isPlayingThisPlaylist()) {
      if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
        // Enum valueOf throws if the STATE extra is missing or names no PlayerState, so every
        // STATE_CHANGED sender must include a valid state name.
        PlayerState playerState = PlayerState.valueOf(intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE"));
        intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
        switch (playerState) {
          case Preparing:
            // When preparing, the title is taken from the service's now-playing text and the pause
            // button is shown, so the user can cancel before sound starts.
            if (this.radio.audioService != null) {
              this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
            }
            this.radio.updatePlayPauseButtons(true);
            // Stopping the blink and then forcing the time view VISIBLE keeps the time from
            // staying hidden if the blink stopped while it was off.
            if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
              this.radio.progressController.stop();
              this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (this.radio.seekBar != null) {
              this.radio.seekBar.setProgress(0);
            }
            this.radio.setTimeText("0:00");
            break;
          case Stopped:
            // The seek bar is looked up again because onStop sets it to null; if the layout has no
            // seek bar, only the time text is reset.
            if (this.radio.seekBar == null) {
              this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
            }
            if (this.radio.seekBar != null) {
              this.radio.seekBar.setProgress(0);
            }
            this.radio.setTimeText("0:00");
            this.radio.updatePlayPauseButtons(false);
            if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
              this.radio.progressController.stop();
              this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is blanked only when it is not already the no-track text, so a screen
            // showing no-track keeps that text after a stop.
            if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
              this.radio.setTrackTitle("");
            }
            break;
          case Playing:
            // updateNowPlaying redraws the title and time and schedules the progress updater, and
            // the blink is then stopped so the running time stays visible.
            this.radio.updateNowPlaying();
            this.radio.updatePlayPauseButtons(true);
            if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
              this.radio.progressController.stop();
              this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            this.radio.updatePlayPauseButtons(false);
            // Blinking the time view is the only pause cue besides the play button; it runs until
            // a Preparing, Stopped or Playing state stops it.
            if (this.radio.progressController != null) {
              this.radio.progressController.start();
            }
            break;
          default:
            break;
        }
        // The list is redrawn after every state change so the rows show the new player state.
        BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.radio.seekBar != null) {
          // The same position drives both the seek bar and the formatted time, so both must use
          // the unit that TimeFormatter expects.
          int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(seekPosition);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        } else {
          int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
          this.radio.setTimeText(TimeFormatter.format(seekPosition));
        }
      } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
        // Empty or missing text becomes the no-track string. Non-empty text is replaced by ""
        // while the service is stopped and the title does not already read no-track, so a stopped
        // player shows no stale track name.
        if (text == null || text.length() == 0) {
          text = this.radio.getString(R.string.no_track);
        } else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
          text = "";
        }
        this.radio.setTrackTitle(text);
      } else if (!"com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
        // TRACK_CHANGED broadcasts reach this branch and do nothing; only ERROR shows its message,
        // and only when the message extra is present.
        String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.radio.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
