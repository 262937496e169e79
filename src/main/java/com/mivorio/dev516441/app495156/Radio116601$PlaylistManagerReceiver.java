/*
 * Applies replies from the playlist manager to the hosting Radio116601 activity. A loaded or
 * expanded playlist is read from the manager's static current-playlist slot and given the default
 * repeat mode and the activity's play order. It is then stored as radio.playlist and shown in the
 * list. It is also passed to the audio service when the service holds no playlist or one matching
 * it. A failed load starts an expansion, and an expanded result or an expansion error ends the
 * refresh progress indicator.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116601$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio116601 radio;
	
	public Radio116601$PlaylistManagerReceiver(Radio116601 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stays true only while the service is bound and holds no playlist or a matching one, so
		// whenever it is still true below, audioService is non-null.
		boolean installInService = true;
		String action = intent.getAction();
		if("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Install the new playlist in the service if it holds none or this one
			if((radio.audioService == null) || ((radio.audioService.getPlaylist() != null)
					&& !radio.audioService.getPlaylist().matches(radio.playlist)))
			{
				installInService = false;
			}
        	RepeatMode defaultRepeatMode = Radio116601.getDefaultRepeatMode();
        	PlaylistMode playOrder = radio.getPlayOrder();
			
			// The playlist arrives through the manager's static slot rather than in the intent; a
			// null result leaves the activity's playlist unchanged.
			Playlist newPlaylist = Radio116601_PlaylistManager.getCurrentPlaylist();
			
			if(newPlaylist != null)
			{
				// Set properties like shuffle, repeat mode
				radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(defaultRepeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                radio.installPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
	            // Only the loaded branch saves here; expansions are requested with
	            // SAVE_AFTER_EXPANDING already set.
	            radio.savePlaylist();
				if(installInService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				Radio116601.showsRepeatIndicators();
				Radio116601.showsProgress();
				radio.refreshPlaybackUi();
	            if((radio.audioService != null) && radio.isPlayingThisPlaylist()
	            		&& (radio.audioService.getState() == PlayerState.Paused))
	            {
	            	// Show the timer in Paused state
	            	radio.startVisibilityTimer();
	            }
	            Radio116601.showsPlayOrderIndicators();
			}
		}
		else if("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A PLAYLIST_NOT_LOADED reply falls back to expanding the playlist from the resource
			// arrays, which also shows the progress indicator.
			radio.expandPlaylist();
		}
		else if("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if((radio.audioService == null) || ((radio.audioService.getPlaylist() != null)
					&& !radio.audioService.getPlaylist().matches(radio.playlist)))
			{
				installInService = false;
			}
        	RepeatMode defaultRepeatMode = Radio116601.getDefaultRepeatMode();
        	PlaylistMode playOrder = radio.getPlayOrder();
			
			Playlist newPlaylist = Radio116601_PlaylistManager.getCurrentPlaylist();
			
			if(newPlaylist != null)
			{
				// Set properties like shuffle, repeat mode
				radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(defaultRepeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                radio.installPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if(installInService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
	            Radio116601.showsPlayOrderIndicators();
			}
		
			// Runs whether or not a playlist came back, so the indicator started by expandPlaylist
			// is cleared in both cases.
			radio.hideProgress();	            
		}
		else if("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if("com.mivorio.dev516441.app495156.Radio116601.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
			if(statusStr != null)
			{
				// The status extra must name a PlaylistStatus constant; valueOf throws for any
				// other string.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status)
				{
				case ERROR_EXPANDING:
					// Playlist can't be refreshed
					radio.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
