/*
 * Reacts to the playlist manager's result broadcasts for the radio activity. A load or expansion
 * result replaces the activity's playlist with the manager's current playlist, reapplies repeat
 * and playlist modes, syncs the service and the list adapter, and for a load saves it back. A
 * failed load starts an expansion, whose EXPANDED or ERROR result later clears the refresh
 * spinner. Each branch reads the old playlist before replacing it, so the order of its steps
 * matters.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116603$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116603 radio;

    public Radio116603$PlaylistManagerReceiver(Radio116603 r) {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean playlistChanged = false;
        if ("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated against the activity's previous playlist, before the assignment below, so
            // the service is handed the new list only when it had none or held this screen's list;
            // false whenever the service is not bound.
            playlistChanged = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            // Repeat mode is reset to OFF for each freshly loaded list, regardless of the
            // REPEAT_MODE preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the playlist is replaced, so the mode comes from the old playlist, else
            // from the service, else SEQUENTIAL.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio116603_PlaylistManager.getCurrentPlaylist();
            // If the manager has no current playlist, nothing changes and nothing is saved.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // Saving writes the loaded list back through the manager, which takes it again as
                // its current playlist.
                radio.savePlaylist();
                if (playlistChanged) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();
                // A paused service gets its blinking time display restarted, as the Paused state
                // broadcast would do.
                if (radio.audioService != null && radio.isPlayingPlaylist()) {
                    if (radio.audioService.getState() == PlayerState.Paused) {
                        if (radio.progressUpdater != null) {
                            radio.progressUpdater.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A list that could not be loaded is rebuilt by expansion; its result comes back here
            // as PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as for a load, again made before the activity's playlist is replaced;
            // unlike a load, the expanded list is not saved here.
            playlistChanged = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio116603_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                if (playlistChanged) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // The spinner started by expandPlaylist is cleared even when the manager returned no
            // playlist.
            radio.hideProgress();
        } else if ("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev516441.app495156.Radio116603.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only an expansion
                // error clears the spinner, and other errors leave it as it is.
                PlaylistStatus state = PlaylistStatus.valueOf(stateName);
                switch (state) {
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
