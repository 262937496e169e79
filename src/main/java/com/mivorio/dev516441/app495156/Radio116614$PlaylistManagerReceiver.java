/*
 * Applies the playlist manager's broadcasts to one Radio116614 activity by reading and writing its
 * fields directly. A LOADED or EXPANDED broadcast takes the playlist the manager holds in a
 * static, forces repeat off, keeps the activity's playlist mode, hands the playlist to the service
 * and rebinds the list. LOADED also writes the playlist back and restarts the time-view blink when
 * this playlist is paused. NOT_LOADED falls back to an expand, and an expand error only hides the
 * refresh spinner. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results: load, expand, failure to load, and errors.
 */
public class Radio116614$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields each broadcast updates. It is set once in the constructor and is
     * never replaced.
     */
    final Radio116614 radio;

    public Radio116614$PlaylistManagerReceiver(Radio116614 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action other than the five tested below matches no branch, and the broadcast is
        // ignored.
        final String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, because it must compare against the old
            // playlist. A service with no playlist counts as playing this one.
            final boolean playingThisPlaylist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().matches(radio.playlist));
            // Loaded playlists always get repeat off and the activity's current playlist mode.
            RepeatMode mode = RepeatMode.OFF;
            // Read before the playlist is replaced. The new playlist therefore takes the old
            // playlist's mode, or else the service's mode, or SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            // The playlist comes from the manager's static, not from the intent. A null leaves the
            // activity's playlist, list and service as they were.
            Playlist newPlaylist = Radio116614_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);
                
                // Rebinding restores the scroll position saved at the last pause. It may also
                // start track 0 if a selection is pending.
                radio.updateListAdapter(radio.getListView());
                // The loaded playlist is written back to its file right away.
                radio.savePlaylist();

                // playingThisPlaylist was computed against the old playlist, so a service that was
                // on the previous copy is moved onto the new one here.
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updatePlaybackUi();
                if (radio.audioService != null && radio.isPlayingCurrentPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    Radio116614.resumePlayback(radio);
                }
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing can be loaded, the playlist is rebuilt from resources instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The EXPANDED branch repeats the LOADED steps with two differences. It has no
            // savePlaylist call, because expandPlaylist asks the manager to save after expanding,
            // and it leaves the blink alone.
            final boolean playingThisPlaylist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            Playlist newPlaylist = Radio116614_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);
                
                radio.updateListAdapter(radio.getListView());
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            
            // Hidden whether or not a playlist arrived, so the spinner never stays up.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev516441.app495156.Radio116614.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status arrives as the name of an enum constant. When the extra is missing, the
            // switch is skipped.
            final String statusName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING changes the UI.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                
                switch (status) {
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
