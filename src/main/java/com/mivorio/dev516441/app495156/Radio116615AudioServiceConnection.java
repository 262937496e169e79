/*
 * On bind, runs in a fixed order: store the service and raise serviceBound, refresh the playback
 * UI, restart the time blink for a paused own playlist, reconcile the playlists, and finally play
 * any pending selection from track 0. Unbinding only lowers serviceBound.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, this stores the audio service and brings the radio's playlist and playback mode in line
 * with it.
 */
final class Radio116615AudioServiceConnection implements ServiceConnection {
    final Radio116615 radio;

    Radio116615AudioServiceConnection(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        this.radio.serviceBound = true;
        // This runs before the playlist work, so it sees the new service but the radio's playlist
        // as it was before reconciliation.
        this.radio.updatePlaybackUi();
        // The time blinks only if the player is paused on this radio's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.startBlinking();
        }
        // Both objects must exist. A null radio playlist skips reconciliation and leaves
        // pendingTrackSelection set for a later bind.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // If the service already holds a non-empty playlist that matches, the radio adopts
            // that instance. The adapter is pointed at it too, so both share one object.
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left alone. Neither playlist
                // is replaced and repeat mode is not changed.
                if (this.radio.playlist.matches(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    // Repeat mode is forced OFF whenever the radio's playlist matches the
                    // service's or is handed to it.
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                // If the service playlist is null or empty, the service is handed the radio's own
                // playlist.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // A selection left pending before the bind is applied only now that the service
            // exists.
            if (this.radio.pendingTrackSelection) {
                this.radio.playTrack(0);
                this.radio.pendingTrackSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared here. audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
