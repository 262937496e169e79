/*
 * Installs playlists that the playlist manager service produces into the activity and keeps the
 * audio service pointed at them. For a loaded or expanded result, it takes the playlist from the
 * manager's static current-playlist slot, not from the intent. It sets repeat OFF and the
 * activity's play order on it, syncs it with the service and binds it to the list. A loaded
 * playlist is also saved back and the player UI refreshed. A missing saved playlist makes the
 * activity expand a new one, and an expansion error hides the progress spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116611$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio116611 activity;
	
	/**
	 * Keeps the activity whose playlist, list and service reference are replaced on each result.
	 */
	public Radio116611$PlaylistManagerReceiver(Radio116611 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// show the playlist in the list view
			boolean currentlyPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// currentlyPlaying was computed before activity.playlist is replaced: it is true when
			// the service has no playlist or one matching the old list, and only then is the
			// service switched to the new one below.
			final RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the order comes from the previous playlist, else from the
			// service, else SEQUENTIAL.
			final PlaylistMode playOrder = activity.getPlayOrder();
			Playlist iPlaylist = Radio116611_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist, list and service untouched.
			if (iPlaylist != null) {
				activity.playlist = iPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playOrder);
				// Carries the service's current index and player state into the new playlist when
				// the two match, then hands it to the service.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());

				// Writes the loaded playlist back through the manager after the adapter is bound.
				activity.savePlaylist();
				
				if (currentlyPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlayerUi();
				
				// if the service is paused, make the time indicator blink
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
			}
			
		} else if ("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// no saved playlist
			activity.expandPlaylist();
		} else if ("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// everything's good
		} else if ("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// set the new playlist to the list adapter
			boolean currentlyPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Same installation as the loaded case but with no save, since expandPlaylist already
			// asks the manager to save after expanding, and no UI refresh; the spinner is hidden
			// even when no playlist arrived.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playOrder = activity.getPlayOrder();
			Playlist iPlaylist = Radio116611_PlaylistManager.getCurrentPlaylist();
			if (iPlaylist != null) {
				activity.playlist = iPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());

				if (currentlyPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			activity.hideProgressSpinner();
		} else if ("com.mivorio.dev516441.app495156.Radio116611.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra is parsed like the player state: a missing or unknown name gives
			// null and is ignored, and only ERROR_EXPANDING has an effect, hiding the spinner that
			// expandPlaylist showed.
			String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
			PlaylistStatus status = null;
			if (stateName != null) {
				try {
					status = PlaylistStatus.valueOf(stateName);
				} catch (IllegalArgumentException e) {
					status = null;
				}
			}
			if (status != null) {
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
