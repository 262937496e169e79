/*
 * On bind, runs in a fixed order: store the service and raise serviceBound, refresh the
 * now-playing area, start the time blink if this radio's playlist is paused, reconcile the two
 * playlists, then play a restored selection from track 0. Unbinding lowers serviceBound only.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service on the radio and reconciles the service's playlist with the
 * radio's playlist.
 */
final class Radio116616AudioServiceConnection implements ServiceConnection {
    final Radio116616 radio;

    Radio116616AudioServiceConnection(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // Get the service and signal that it's bound.
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        // The cast assumes a ServiceBinder whose getService returns an AudioService. Other objects
        // throw ClassCastException before serviceBound is set.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        // Make sure the now playing area is up to date before continuing.
        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            // The time starts blinking only when this radio's playlist is playing and the
            // service is paused.
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.startTimeBlink();
            }
        }

        // Both must be non-null. A null radio playlist skips reconciliation and also leaves
        // restoreSelection set for a later bind.
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist audioPlaylist = radio.audioService.getPlaylist();
            // When the service's playlist is missing or empty, it gets the radio's playlist.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                // Nothing is being played.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
                // Something is being played.
                if (radio.playlist.matches(audioPlaylist)) {
                    // When the playlists match, the radio adopts the service's playlist
                    // object, so both refer to one instance.
                    radio.playlist = audioPlaylist;

                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);

                    // We replaced the playlist, so we have to update the
                    // adapter's playlist (if there is one) so the count updates.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }

            // If a restoreSelection has been pending, restore it now that
            // the playlist should be set.
            if (radio.restoreSelection) {
                // Runs only while restoreSelection is set, and only when both a playlist and a
                // service are present.
                radio.playTrack(0);
                // The flag is cleared after playTrack(0), so each pending restore plays once.
                radio.restoreSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its reference.
        radio.serviceBound = false;
    }
}
