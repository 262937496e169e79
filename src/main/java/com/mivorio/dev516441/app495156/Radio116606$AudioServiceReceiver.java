/*
 * Turns playback broadcasts from the audio service into updates of the Radio116606 activity's
 * controls: play and pause buttons, seek bar, elapsed time and title text. Each broadcast is
 * dropped unless the activity's playlist matches the one the service holds. The activity given to
 * the constructor supplies every field and static helper used. A STATE_CHANGED broadcast also
 * redraws the list so rows can reflect the new player state.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116606$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116606 activity;

    public Radio116606$AudioServiceReceiver(Radio116606 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Radio116606 radio116606 = activity;
        // Broadcasts are ignored entirely while no service is bound or the service holds a
        // different playlist.
        if (radio116606.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing; states without a case
                // reach default, and only the adapter refresh below runs.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (radio116606.audioService != null) {
                            radio116606.setTrackTitle(radio116606.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button; updatePlayPauseButtons also
                        // requires this playlist to be the service's, which the check above has
                        // already ensured.
                        Radio116606.setPlayingButtons(radio116606, true);
                        Radio116606.stopTimeBlinking(radio116606);
                        if (radio116606.seekBar != null) {
                            radio116606.seekBar.setProgress(0);
                        }
                        Radio116606.showTime(radio116606, "0:00");
                        break;
                    case Stopped:
                        // resetProgress looks the seek bar up if needed and zeroes both it and the
                        // time text; the title is then blanked only when it holds text other than
                        // the no_track placeholder, so that placeholder survives a stop.
                        Radio116606.resetProgress(radio116606);
                        Radio116606.setPlayingButtons(radio116606, false);
                        Radio116606.stopTimeBlinking(radio116606);
                        if (radio116606.statusText != null && !radio116606.statusText.equals(radio116606.getString(R.string.no_track))) {
                            radio116606.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Radio116606.isArtworkEnabled();
                        Radio116606.isStreaming();
                        // updatePlaybackUi refreshes the time (and the title while trackTitleView
                        // is null) and schedules the one-second time updater while the service
                        // reports playing.
                        radio116606.updatePlaybackUi();
                        Radio116606.setPlayingButtons(radio116606, true);
                        Radio116606.stopTimeBlinking(radio116606);
                        break;
                    case Paused:
                        Radio116606.setPlayingButtons(radio116606, false);
                        // Paused is the only handled state that starts the blinking time display;
                        // every other handled state stops it.
                        Radio116606.startTimeBlinking(radio116606);
                        break;
                    default:
                        break;
                }
                // Redraws all rows after any state change.
                BaseAdapter adapter = (BaseAdapter) radio116606.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // seekBar stays null until resetProgress finds it and is cleared in onStop, so a
                // position can arrive with only the time text to update.
                if (radio116606.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    radio116606.seekBar.setProgress(position);
                    Radio116606.showTime(radio116606, Radio116606.formatTime(position));
                } else {
                    Radio116606.isStreaming();
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    Radio116606.showTime(radio116606, Radio116606.formatTime(position));
                }
            } else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                Radio116606.showsNowPlayingText();
                String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder. Non-empty text becomes
                // an empty title when the service is stopped and the title is not already the
                // placeholder, which matches the Stopped branch above.
                if (text == null || text.length() == 0) {
                    text = radio116606.getString(R.string.no_track);
                } else if (radio116606.audioService != null && radio116606.audioService.getState() == PlayerState.Stopped &&
                        radio116606.statusText != null && !radio116606.statusText.equals(radio116606.getString(R.string.no_track))) {
                    text = "";
                }
                radio116606.setTrackTitle(text);
            } else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(intentAction)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(intentAction)){
                String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (message != null) {
                    radio116606.setTrackTitle(message);
                }
            }
        }
    }
}
