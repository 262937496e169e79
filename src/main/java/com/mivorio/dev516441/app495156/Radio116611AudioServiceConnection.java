/*
 * Service connection that links the activity to the bound audio service. On connect, it stores the
 * service, refreshes the player UI, restarts the time blink for a paused player, reconciles the
 * activity's playlist with the service's and runs any pending reselect. On disconnect, it only
 * clears serviceBound.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class Radio116611AudioServiceConnection implements ServiceConnection {

    final Radio116611 radio;

    Radio116611AudioServiceConnection(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        radio.refreshPlayerUi();

        // A paused player on this playlist gets its playback UI resumed.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                // Only Paused starts the blink here; other states leave the time display as
                // refreshPlayerUi set it.
                radio.startTimeBlink();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // When the service already holds a non-empty playlist, the activity takes the
            // service's instance only if it is equivalent. Otherwise neither list is changed.
            if (serviceList != null && serviceList.size() != 0) {
                if (radio.playlist.matches(serviceList)) {
                    // Both the activity and the adapter then share the service's instance.
                    radio.playlist = serviceList;
                    radio.audioService.refreshPlaylist();
                    // Repeat mode is forced to OFF on both branches, overriding whatever the
                    // service had.
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    // The adapter must be a PlaylistAdapter, or this cast throws
                    // ClassCastException.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced by the activity's own.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            // A pending reselect runs only once both the playlist and the service exist.
            if (radio.pendingReselect) {
                // Playback always starts from index 0. The flag is cleared only after playTrack
                // returns, so an exception there leaves it set.
                radio.playTrack(0);
                radio.pendingReselect = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared. audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
