/*
 * Handles the playlist manager's broadcasts for the activity. When a load or expansion finishes,
 * it takes the playlist the manager stored, resets repeat to OFF, keeps the activity's shuffle
 * mode, and pushes the playlist into the service and the list. If the saved playlist could not be
 * loaded it asks for a new expansion, and on expansion or expand errors it removes the refresh
 * spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116600$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116600 radio;

    public Radio116600$PlaylistManagerReceiver(Radio116600 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts as true and is cleared when the service is missing or holds a different playlist;
        // a service with no playlist still counts as current.
        boolean isCurrentPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The && binds tighter than the ||, so this reads: no service, or a service playlist
            // that exists and does not match the activity's.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                isCurrentPlaylist = false;
            }
            // Repeat is always reset to OFF after a load, while shuffle keeps whatever mode the
            // activity already has.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            // The manager passes the result through a static slot, not through the intent; a null
            // slot leaves everything unchanged.
            Playlist playlist = Radio116600_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                // The list must be refreshed after playlist is reassigned, because the adapter is
                // pointed at the new object here.
                this.radio.refreshListContents(this.radio.getListView());
                // The loaded playlist is saved again right away so the stored copy holds the new
                // repeat and shuffle modes.
                this.radio.savePlaylist();
                if (isCurrentPlaylist) {
                    // audioService cannot be null here: isCurrentPlaylist is false whenever it is
                    // null.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                this.radio.updateNowPlaying();
                // If the service is paused on this playlist, the time view starts blinking again
                // because the screen was just rebuilt.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
                        && this.radio.audioService.getState() == PlayerState.Paused) {
                    this.radio.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist is available, it is rebuilt by expansion, and a
            // PLAYLIST_EXPANDED broadcast follows.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same ownership test as for a loaded playlist; see the comment on the loaded branch.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                isCurrentPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist playlist = Radio116600_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                // Unlike a load, an expansion is not saved here; expandPlaylist already asks the
                // manager to save after expanding.
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshListContents(this.radio.getListView());
                if (isCurrentPlaylist) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back, so a failed expansion does
            // not leave it spinning.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev516441.app495156.Radio116600.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED broadcasts fall through with no action; only ERROR reads the status.
            // A status name that is not a PlaylistStatus makes valueOf throw.
            String statusName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion error clears the refresh spinner; other errors leave the
                    // screen unchanged.
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
