/*
 * Connection to the playback service. On connect it stores the service, refreshes the now-playing
 * display, and blinks the time view if this playlist is paused. It then syncs the playlists: a
 * matching service list is adopted, or an empty service is given the local list, and repeat is set
 * to OFF. Last, when needsRefresh is set, it starts track 0.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles this screen's playlist with the playback service once the binding is established.
 */
final class Radio116618PlaybackServiceConnection implements ServiceConnection {
    final Radio116618 radio;

    Radio116618PlaybackServiceConnection(Radio116618 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, otherwise the cast throws ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.bound = true;
        Radio116618 owner = this.radio;
        // The display is refreshed before any playlist sync, so it reflects whatever the service
        // held when it connected.
        this.radio.refreshNowPlaying();
        // A paused player that is on this playlist makes the time view blink.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.startTimeBlink();
        }

        // With no local playlist, nothing is synced and the auto-play step is skipped too, so
        // needsRefresh stays set.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that matches replaces the local one, and the list
            // adapter switches to it as well.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left as it is, and so is the
                // repeat mode. The local playlist is kept.
                if (this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refreshPlaylist();
                    AudioService service = this.radio.audioService;
                    Radio116618 ownerForMode = this.radio;
                    // Both sync paths force repeat to OFF, whatever mode the service had.
                    service.setRepeatMode(RepeatMode.OFF);
                    Radio116618 ownerForRefresh = this.radio;
                    // The adapter may be null. Then only the field is replaced and the list view
                    // keeps its old playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is filled from the local one, then prepared
                // and given the current mode.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                AudioService service = this.radio.audioService;
                Radio116618 ownerForMode = this.radio;
                service.setRepeatMode(RepeatMode.OFF);
            }

            Radio116618 ownerAfterSync = this.radio;
            // When needsRefresh is set, auto-play starts only after the playlists agree.
            // Track 0 is played before needsRefresh is cleared.
            if (this.radio.needsRefresh) {
                this.radio.playTrack(0);
                this.radio.needsRefresh = false;
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared. audioService keeps its last reference.
        this.radio.bound = false;
    }
}
