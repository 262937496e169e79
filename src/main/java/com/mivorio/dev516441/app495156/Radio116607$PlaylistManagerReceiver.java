/*
 * Reacts to the playlist manager service's broadcasts on behalf of the Radio116607 activity. A
 * loaded or expanded playlist is read from the manager's static current playlist, given repeat
 * mode OFF and the activity's playlist mode, and made the activity's playlist. It is then synced
 * with the audio service and shown in the list; a loaded one is also saved. A failed load starts
 * an expansion, and an expansion error hides the refresh progress.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager service broadcasts
 */
public class Radio116607$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio116607 radio;

	public Radio116607$PlaylistManagerReceiver(Radio116607 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before radio.playlist is replaced, so it checks the service's playlist
			// against the old one: the service is handed the new playlist only if it had none or
			// was playing ours.
			boolean setCommandPlaylist = radio.audioService != null
																					 && (radio.audioService.getPlaylist() == null
																					 || radio.audioService.getPlaylist()
																											 .matches(radio.playlist));

			// Each loaded playlist has its repeat mode forced to OFF, whatever the user last
			// chose.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			// Get the playlist loaded by the playlist manager service
			Playlist playlist = Radio116607_PlaylistManager.getCurrentPlaylist();
			// With no playlist in the manager's static slot, nothing on screen changes.
			if (playlist != null) {
				// List has data to display. Fill list. Continue playing.
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Runs after radio.playlist is assigned, so inside syncWithService the playlist
				// field and its argument are the same object.
				radio.syncWithService(radio.playlist);

				// Update view with loaded playlist
				radio.updateListView(radio.getListView());

				// The loaded playlist is written back through the manager's SAVE action.
				radio.savePlaylist();

				// setPlaylist and refreshPlaylist are called again here even though
				// syncWithService already did so when the service was bound.
				if (setCommandPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

				radio.updateNowPlaying();

				// When the service is paused on our playlist, progressTimer is started again, just
				// as the Paused broadcast would do.
				if (radio.audioService != null
						&& radio.isPlayingOurPlaylist()
						&& radio.audioService.getState() == PlayerState.Paused) {
					if (radio.progressTimer != null) {
						radio.progressTimer.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A saved playlist that could not be loaded is rebuilt by expanding it from the
			// resource arrays.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as in the LOADED branch, again made before radio.playlist changes.
			boolean setCommandPlaylist = radio.audioService != null
																					 && (radio.audioService.getPlaylist() == null
																					 || radio.audioService.getPlaylist()
																											 .matches(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			// Get the playlist expanded by the playlist manager service
			Playlist playlist = Radio116607_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncWithService(radio.playlist);

				radio.updateListView(radio.getListView());

				if (setCommandPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// The progress indicator is hidden even when the manager has no expanded playlist.
			radio.hideProgress();
		}
		else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		}
		else if ("com.mivorio.dev516441.app495156.Radio116607.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra leaves the progress indicator as it is.
			String statusName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Throws IllegalArgumentException if the extra names no PlaylistStatus constant;
				// only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
