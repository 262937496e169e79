/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist is read from
 * Radio116618_PlaylistManager.getCurrentPlaylist and given repeat OFF and the activity's current
 * shuffle mode. It is then installed as radio.playlist and passed to the service and the list
 * adapter. A failed load starts an expansion, and a finished expansion or an expansion error hides
 * the progress indicator.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Listens for loading and expanding of playlist.
public class Radio116618$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio116618 radio;

	public Radio116618$PlaylistManagerReceiver(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isPlayingCurrentTrack;
		String action = intent.getAction();
		if("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is worked out before radio.playlist is replaced. It is true when the service
			// has no playlist or its playlist matches the old one, and only then is the service
			// switched to the new list.
			isPlayingCurrentTrack = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// The shuffle mode is read while the old playlist is still installed, so the user's
			// mode carries over to the new list.
			PlaylistMode shuffleMode = radio.getShuffleMode();
			Playlist loadedPlaylist = Radio116618_PlaylistManager.getCurrentPlaylist();
			if(loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Save playlist so next time activity loads the playlist is immediately available.
				radio.savePlaylist();
				if(isPlayingCurrentTrack) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.refreshNowPlaying();
				// A loaded playlist that the service holds paused resumes the blinking time, just
				// as a Paused broadcast would.
				if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
					radio.startTimeBlink();
				}
			}
		}
		else if("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand playlist instead.
			radio.expandPlaylist();
		}
		else if("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			isPlayingCurrentTrack = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = radio.getShuffleMode();
			Playlist expandedPlaylist = Radio116618_PlaylistManager.getCurrentPlaylist();
			if(expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if(isPlayingCurrentTrack) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden even when the manager returns no playlist, so the spinner never
			// stays up after an expansion.
			radio.hideProgress();
		}
		else if("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if("com.mivorio.dev516441.app495156.Radio116618.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
			if(stateString != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING changes the UI, by hiding progress.
				PlaylistStatus state = PlaylistStatus.valueOf(stateString);
				switch(state) {
					case ERROR_EXPANDING:
						radio.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
