/*
 * Turns the audio service's broadcasts into updates on the radio activity's controls. Player-state
 * changes reset or refresh the seek bar, time text, play/pause buttons, blinking time display and
 * status line. Position broadcasts move the seek bar, and now-playing and error broadcasts set the
 * status line. Every branch writes straight into the activity's package-visible fields and
 * helpers. The activity registers it without a handler, so onReceive runs on the main thread,
 * which these view updates need.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116603$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116603 radio;

    /**
     * Keeps the activity whose views and fields every branch updates; the activity creates one in
     * onStart and drops it in onStop.
     */
    public Radio116603$AudioServiceReceiver(Radio116603 r) {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped unless this screen's playlist is the one the service holds, so a
        // screen not driving the service keeps its own display; an unbound service also makes
        // isPlayingPlaylist false.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, since
                // Enum.valueOf throws on a null or unknown name; only the four cases below change
                // the display.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                case Stopped:
                    // The seek bar is looked up lazily because onStop clears the cached reference;
                    // a layout without it simply skips the reset.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);
                    // Stopping the blink started by the Paused case and forcing the time view
                    // visible keeps it from being left in its hidden phase.
                    if (radio.progressUpdater != null && radio.timeCurrentView != null) {
                        radio.progressUpdater.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // After a stop the status line is blanked, unless it already shows the
                    // no-track text, which is kept.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setStatusText("");
                    }
                    break;
                case Playing:
                    // updateNowPlaying refreshes time and buttons and schedules the one-second
                    // progress runnable before the buttons are set for playing here.
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    if (radio.progressUpdater != null && radio.timeCurrentView != null) {
                        radio.progressUpdater.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    if (radio.progressUpdater != null) {
                        // Pausing makes the current time blink until the next state change.
                        radio.progressUpdater.start();
                    }
                    break;
                // Preparing shows the service's now-playing text at once, presents the pause
                // button, and rewinds the seek bar and time to zero for the new track.
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setStatusText(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    if (radio.progressUpdater != null && radio.timeCurrentView != null) {
                        radio.progressUpdater.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                default:
                    break;
                }
                // After any state change the list is redrawn so the adapter rebuilds its rows
                // against the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra reads as 0; the time text is updated whether or
                // not the seek bar is present.
                int pos = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                if (radio.seekBar != null) {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no-track string. Otherwise, while the
                // service is stopped and the status line already holds something other than the
                // no-track string, the text becomes empty, matching the blank status the Stopped
                // case sets.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null &&
                        radio.audioService.getState() == PlayerState.Stopped &&
                        radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }
                radio.setStatusText(text);
            } else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
                // A null message leaves the current status line in place.
                String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setStatusText(message);
                }
            }
        }
    }
}
