/*
 * Applies the playlist manager service's results to the activity. For a loaded or expanded
 * playlist it takes the manager's static current playlist, forces repeat off, keeps the previous
 * playlist mode, syncs the playlist with the audio service and refreshes the list. A loaded
 * playlist is also saved again, while an expanded one ends the refresh spinner. A not-loaded
 * broadcast starts an expansion, so a failed load leads to an expanded broadcast later, and an
 * ERROR_EXPANDING status also hides the spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from PlaylistManager and updates the activity.
 */
public class Radio116616$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio116616 activity;

	public Radio116616$PlaylistManagerReceiver(Radio116616 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the old one. A service with no playlist counts as matching, and an
			// unbound service counts as not matching.
			boolean doesPlaylistMatchService
										= (activity.audioService != null)
			                && ((activity.audioService.getPlaylist() == null)
			                    || activity.audioService.getPlaylist().matches(activity.playlist));
			// The mode is read before the swap, so the new playlist inherits the mode of the
			// playlist it replaces, or the service's mode, or else sequential.
			PlaylistMode shuffle = activity.getPlaybackMode();
			{
				Playlist playlist = Radio116616_PlaylistManager.getCurrentPlaylist();
				// A null current playlist leaves the activity untouched.
				if (playlist != null) {		
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(RepeatMode.OFF);
					activity.playlist.setPlaylistMode(shuffle);
					activity.syncPlaylist(activity.playlist);
					activity.updateList(activity.getListView());

					// The freshly loaded playlist is handed back to the manager through a SAVE
					// request.
					activity.savePlaylist();
					
					// Keep the background service up to date.
					if (doesPlaylistMatchService) {
						// This runs only when the service was on the old playlist or had none.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					
					activity.updateNowPlaying();
					// If the service is paused on this playlist, the time view starts blinking
					// again.
					if (activity.audioService != null && activity.isPlayingPlaylist()
					    && activity.audioService.getState() == PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
			}	
		} else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the playlist is rebuilt by expansion, and the result is
			// handled in the PLAYLIST_EXPANDED branch.
			activity.expandPlaylist();
    	} else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean doesPlaylistMatchService
										= (activity.audioService != null)
			                && ((activity.audioService.getPlaylist() == null)
			                    || activity.audioService.getPlaylist().matches(activity.playlist));
					PlaylistMode shuffle = activity.getPlaybackMode();
					{
						Playlist playlist = Radio116616_PlaylistManager.getCurrentPlaylist();
						if (playlist != null) {
							activity.playlist = playlist;
							activity.playlist.setRepeatMode(RepeatMode.OFF);
							activity.playlist.setPlaylistMode(shuffle);
							activity.syncPlaylist(activity.playlist);
							activity.updateList(activity.getListView());
							
							// Keep the background service up to date.
							if (doesPlaylistMatchService) {
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.refreshPlaylist();
							}
						}
					}
					// The spinner is hidden whether or not the manager returned a playlist.
					activity.hideRefreshProgress();       	
	} else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	} else if ("com.mivorio.dev516441.app495156.Radio116616.PlaylistManager.broadcast.ERROR".equals(action)) {
		String playlistStatus = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
		if (playlistStatus != null) {
	        // valueOf throws if the status name is not a PlaylistStatus constant.
	        PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
	        switch (status) {
	        case ERROR_EXPANDING:
			activity.hideRefreshProgress();       	
	        	break;
	        default:
	        	break;
	        }
		}
	}
}

}
