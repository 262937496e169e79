/*
 * Applies the playlist manager service's broadcasts to the Radio116610 screen. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED the new playlist is taken from Radio116610_PlaylistManager's static current
 * playlist, not from the intent. It replaces the activity's playlist with repeat OFF and the
 * previous playlist mode, is synced with the audio service and is shown in the list.
 * PLAYLIST_NOT_LOADED starts an expansion, whose outcome returns here as PLAYLIST_EXPANDED or
 * ERROR, and both of those can hide the refresh spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116610$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116610 activity;

    public Radio116610$PlaylistManagerReceiver(Radio116610 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the playlist field is replaced: true when the service has no
            // playlist or holds one matching the old playlist, so the service follows the swap
            // only in those cases.
            boolean playlistIsService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // currentPlaylistMode still reads the old playlist, then the service, then falls back
            // to SEQUENTIAL, so shuffle carries over to the new playlist.
            PlaylistMode playlistMode = this.activity.currentPlaylistMode();
            Playlist playlist = Radio116610_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                // Only the load path saves again here; the expand request already asks the manager
                // to save after expanding.
                this.activity.savePlaylist();
                if(playlistIsService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                this.activity.updateNowPlaying();
                // updateNowPlaying does not start the progress updater, so a service already
                // paused on this playlist gets it started here.
                if(this.activity.audioService != null && this.activity.isPlaylistActive() && this.activity.audioService.getState() == PlayerState.Paused) {
                    if(this.activity.progressUpdater != null) {
                        this.activity.progressUpdater.start();
                    }
                }
            }
        }
        else if("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        }
        else if("com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same replacement steps as the loaded case, without the save and the now-playing
            // refresh.
            boolean playlistIsService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.currentPlaylistMode();
            Playlist playlist = Radio116610_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                if(playlistIsService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Hidden even when no playlist was available, so the spinner cannot stay up after an
            // expansion.
            this.activity.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev516441.app495156.Radio116610.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches the filter but has no effect; for ERROR only the
            // ERROR_EXPANDING status hides the spinner, and an unknown status name is ignored.
            String statusString = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if(statusString != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusString);
                }
                catch(IllegalArgumentException e) {
                    return;
                }
                switch(status) {
                case ERROR_EXPANDING: {
                    this.activity.hideRefreshProgress();
                    break;
                }
                default: {
                    break;
                }
                }
            }
        }
    }
}
