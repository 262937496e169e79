/*
 * Relays playback broadcasts from the audio service into the controls of the hosting Radio116601
 * activity. onReceive dispatches on the intent action. State changes set the title, play/pause
 * buttons, seek bar and time text, then rebind the list. Position changes update the seek bar and
 * time, now-playing text changes update the title, and error messages replace it. Nothing happens
 * unless the service is playing the activity's own playlist.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116601$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio116601 radio;
				
	public Radio116601$AudioServiceReceiver(Radio116601 parentActivity) {
		this.radio = parentActivity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are ignored, so a different playlist playing in the
		// service does not touch these controls.
		if(radio.isPlayingThisPlaylist())
		{
			if("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action))
			{
				String stateStr = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlayerState constant; Enum.valueOf
				// throws on null or on an unknown name.
				switch(PlayerState.valueOf(stateStr))
				{
					// A track is being prepared, so the title is taken from the service and the
					// position display is reset to zero.
					case Preparing:
						if(radio.audioService != null)
						{
							radio.setTitleText(radio.audioService.getNowPlayingText());
						}
                        radio.updatePlayPauseButtons(true);
                        radio.showTimeText();
						if(radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Stopped:
						radio.resetSeekBar();
    		            radio.updatePlayPauseButtons(false);
    		            radio.showTimeText();
						// Clear a status message other than the "no track" text
						if((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							radio.setTitleText("");
						}
						break;
					case Playing:
						Radio116601.showsRepeatIndicators();
						Radio116601.showsProgress();
						radio.refreshPlaybackUi();
    		            radio.updatePlayPauseButtons(true);
    		            radio.showTimeText();
						break;
					case Paused:
                        radio.updatePlayPauseButtons(false);

						// Enable the fading timer when in Paused state
		                radio.startVisibilityTimer();
						break;
					default:
						break;
                }
				// The list rows are rebound after any state change so they reflect the new player
				// state.
				BaseAdapter bs = (BaseAdapter)radio.getListAdapter();
				if(bs != null)
				{
					bs.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action))
			{
				// seekBar is null until something has looked it up, and again after onStop clears
				// it, so in that case only the time text is updated.
				if(radio.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					Radio116601.showsProgress();
					int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
				}
            }
			else if("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio116601.showsNowPlayingText();
				String title = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
				// A missing or empty now-playing text shows the no-track string. A stopped service
				// whose title shows some other status message blanks the title instead.
				if((title == null) || (title.length() == 0))
				{
					title= radio.getString(R.string.no_track);
				}
				else if((radio.audioService != null) && ((radio.audioService.getState() == PlayerState.Stopped)
						&& (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))))
				{
					title = "";
				}
				radio.setTitleText(title);
			}
			else if("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
				if(msg != null)
				{
					radio.setTitleText(msg);
				}
			}
		}
	}
}
