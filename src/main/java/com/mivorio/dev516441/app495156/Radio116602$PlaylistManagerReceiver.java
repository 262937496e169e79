/*
 * Applies the playlist manager's results to the radio activity. After a load or an expansion it
 * takes the manager's static current playlist, resets repeat to OFF, keeps the activity's playlist
 * mode, and pushes the list to the service and to the list view. When the service was on the same
 * list, it hands the list over again. A list that could not be loaded is expanded from resources
 * instead, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to listen at runtime for updates from the
 * PlaylistManager.
 */
public class Radio116602$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116602 radio;
	
	public Radio116602$PlaylistManagerReceiver(Radio116602 activity) {
		super();
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playingSameList;
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		String action = intent.getAction();
		Playlist newPlaylist;
		
		if ("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the activity's playlist is replaced, because it compares the
			// service's list with the old one. A service with no playlist counts as the same list.
			playingSameList = radio.audioService != null && (
					radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			newPlaylist = Radio116602_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {			
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				
				// A loaded list is saved back here. An expanded one is not, because expandPlaylist
				// already asks the manager to save after expanding.
				radio.savePlaylist();
			
				if (playingSameList) {
					// If we are still playing the same list, update the
					// playlist in the service.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackUi();
				
				// A service paused on this list restarts the blinking time, which updatePlaybackUi
				// does not do.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
						radio.audioService.getState() == PlayerState.Paused) {
					radio.startTimeBlinking();
				}
			}
		}
		else if ("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A list that could not be loaded from the file is rebuilt from the resource arrays,
			// and its result comes back as PLAYLIST_EXPANDED.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			playingSameList = radio.audioService != null && (
					radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			newPlaylist = Radio116602_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {			
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
		
				if (playingSameList) {
					// If we are still playing the same list, update the
					// playlist in the service.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager has no playlist to hand over.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Ignore this one.
		}
		else if ("com.mivorio.dev516441.app495156.Radio116602.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must be a PlaylistStatus name, or valueOf throws. Only ERROR_EXPANDING
				// has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
