/*
 * Forwards playback broadcasts from the audio service to the Radio116599 passed to the
 * constructor, but only while that activity's playlist matches the service's. State changes set
 * the play/pause buttons, time blink, seek bar and title, then redraw the list. Position changes
 * move the seek bar and time text. Now-playing text and error messages become the track title. The
 * receiver keeps no state of its own; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116599$AudioServiceReceiver extends BroadcastReceiver
{

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Every broadcast, errors included, is dropped while the service is unbound or on
            // another playlist.
            if(!activity.isPlayingPlaylist())
                return;
            if("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
                // STATE must name a PlayerState constant; Enum.valueOf throws for a null or
                // unknown name.
                switch(PlayerState.valueOf(state))
                {
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // The title is blanked unless it already shows no_track, so that placeholder
                    // survives a stop.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Only Paused starts the time blink; the other handled states stop it.
                    activity.startTimeBlink();
                    break;

                default:
                    break;
                }
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
                // Example: null or empty text shows no_track. Text that arrives while the service
                // is Stopped and the title is not no_track becomes empty. Otherwise the text is
                // shown as sent.
                if(text != null && text.length() != 0)
                {
                    if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else
            if(!"com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }

        final Radio116599 activity;

        public Radio116599$AudioServiceReceiver(Radio116599 radio116599)
        {
            super();
            activity = radio116599;
        }
}
