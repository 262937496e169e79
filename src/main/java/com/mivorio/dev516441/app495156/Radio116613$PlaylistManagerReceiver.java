/*
 * Applies the playlist manager service's results to the Radio116613 activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes repeat mode OFF and the current playlist mode,
 * is synced into the audio service and shown in the list; a failed load starts an expansion
 * instead. Expansion results and expansion errors hide the refresh spinner that expandPlaylist
 * showed. Radio116613.onStart registers one instance for these five actions and onStop unregisters
 * it.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116613$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116613 radio;

    public Radio116613$PlaylistManagerReceiver(Radio116613 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when no service is set or the service holds a different
        // playlist that does not match, so the setPlaylist calls below only reach a service that
        // has no playlist or already plays this one.
        boolean needsServiceUpdate = true;
        String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                needsServiceUpdate = false;
            }
            RepeatMode repeatMode = Radio116613.defaultRepeatMode();
            PlaylistMode mode = this.radio.getPlaylistMode();
            // The result is read from Radio116613_PlaylistManager's static current playlist; on
            // null nothing is changed.
            Playlist loaded = Radio116613_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.radio.playlist = loaded;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                Radio116613.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio116613.refreshList(this.radio, this.radio.getListView());
                // Only a load is saved here; expandPlaylist already asks the manager to save after
                // expanding.
                this.radio.savePlaylist();
                if (needsServiceUpdate) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio116613.showsTrackImage();
                Radio116613.showsTimeText();
                this.radio.updatePlaybackUi();
                // A playlist loaded while the service is paused on it gets the blinking time
                // display back.
                if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
                    Radio116613.startTimeBlink(this.radio);
                }
                Radio116613.usesAudioCache();
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so the playlist is rebuilt by expansion; its
            // answer comes back as PLAYLIST_EXPANDED or ERROR.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                needsServiceUpdate = false;
            }
            RepeatMode repeatMode = Radio116613.defaultRepeatMode();
            PlaylistMode mode = this.radio.getPlaylistMode();
            Playlist expanded = Radio116613_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.radio.playlist = expanded;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(mode);
                Radio116613.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio116613.refreshList(this.radio, this.radio.getListView());
                if (needsServiceUpdate) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio116613.usesAudioCache();
            }
            // Hidden even when no playlist was produced, ending the spinner that expandPlaylist
            // started.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED has no effect. For ERROR the STATUS extra must name a PlaylistStatus
            // constant or valueOf throws, and only ERROR_EXPANDING changes the UI.
            String status = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
