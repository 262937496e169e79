/*
 * Turns the audio service's broadcasts into updates of the Radio116617 screen: play/pause buttons,
 * seek bar, elapsed time text, blinking time while paused, the title line and the list rows.
 * Radio116617.onStart registers it for five actions and onStop unregisters it. Every action is
 * ignored unless the activity's playlist matches the service's, so playback of some other playlist
 * never touches this screen. It writes through the activity's package-level fields (statusText,
 * seekBar, audioService) and its static helpers rather than holding state of its own.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116617$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates; set once in the constructor.
     */
    final Radio116617 activity;

    public Radio116617$AudioServiceReceiver(final Radio116617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service and a playlist whose matches() accepts the
        // service's playlist. Before binding, or while another playlist is playing, every
        // broadcast is dropped here.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it names no PlayerState constant.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Stopped:
                        // A stop zeroes the seek bar and shows "0:00", shows the play button and
                        // ends any pause blink.
                        Radio116617.resetProgress(this.activity);

                        Radio116617.showPlayPause(this.activity, false);

                        Radio116617.stopTimeBlink(this.activity);
                        // The title is cleared only when it shows real text. When it already holds
                        // the no_track placeholder it is left alone, so the placeholder survives a
                        // stop.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:

                        if (this.activity.audioService != null) {
                            // While preparing, the title takes the service's now-playing text so
                            // the user sees which track is loading.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Radio116617.showPlayPause(this.activity, true);

                        Radio116617.stopTimeBlink(this.activity);

                        // Display song being prepared
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Radio116617.showTimeText(this.activity, "0:00");

                        break;

                    case Paused:

                        Radio116617.showPlayPause(this.activity, false);

                        // Paused is the only state that starts the blink. Every other state stops
                        // it, so the time text is left visible again.
                        Radio116617.startTimeBlink(this.activity);
                        break;

                    case Playing:

                        Radio116617.isStateFlagSet();
                        Radio116617.isPositionFlagSet();
                        // refreshPlaybackUi rereads position and title from the service. While
                        // playing it also schedules positionUpdater one second later, which keeps
                        // the time text moving between broadcasts.
                        this.activity.refreshPlaybackUi();

                        Radio116617.showPlayPause(this.activity, true);

                        Radio116617.stopTimeBlink(this.activity);
                        break;

                }
                // After any state change the rows are redrawn so per-row play indicators follow
                // the new state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is set to null in onStop and filled lazily elsewhere, so it may be
                // missing here. Without it only the time text follows the position. Example:
                // SEEK_POSITION 65000 is passed to formatTime for the text.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio116617.showTimeText(this.activity, Radio116617.formatTime(position));
                } else {
                    Radio116617.isPositionFlagSet();
                    // Update the time display
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    Radio116617.showTimeText(this.activity, Radio116617.formatTime(position));
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio116617.isTextFlagSet();
                // Update the title text
                String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");

                // An empty or missing text falls back to the no_track string.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else {
                    // A non-empty text is replaced by "" when the service is stopped and the title
                    // shows real text. Example: after a stop, a late text broadcast does not bring
                    // the old track title back.
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                this.activity.setTrackTitle(nowPlaying);

            } else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
                // Show the error message of the audio service
                String errorToDisplay = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                // Without an ERROR_MESSAGE extra the title stays as it was.
                if (errorToDisplay != null) {
                    this.activity.setTrackTitle(errorToDisplay);
                }
            }
        }
    }
}
