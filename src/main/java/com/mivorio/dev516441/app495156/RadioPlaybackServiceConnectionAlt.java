package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles this screen's playlist with the playback service once the binding is established.
 */
final class RadioPlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio116618 radio;

    RadioPlaybackServiceConnectionAlt(Radio116618 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, otherwise the cast throws ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.bound = true;
        Radio116618 owner = this.radio;
        Radio116618.syncState();
        this.radio.refreshNowPlaying();
        // A paused player that is on this playlist resumes automatically.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio116618.autoResume(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that differs replaces the local one, and the list
            // adapter switches to it as well.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist.differsFrom(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.prepare();
                    AudioService service = this.radio.audioService;
                    Radio116618 ownerForMode = this.radio;
                    service.setPlaybackMode(Radio116618.currentPlaybackMode());
                    Radio116618 ownerForRefresh = this.radio;
                    Radio116618.currentPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is filled from the local one, then prepared
                // and given the current mode.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.prepare();
                AudioService service = this.radio.audioService;
                Radio116618 ownerForMode = this.radio;
                service.setPlaybackMode(Radio116618.currentPlaybackMode());
            }

            Radio116618 ownerAfterSync = this.radio;
            Radio116618.currentPlaybackMode();
            // When needsRefresh is set, auto-play starts only after the playlists agree.
            // startAutoPlay always precedes finishAutoPlay.
            if (this.radio.needsRefresh) {
                Radio116618.startAutoPlay(this.radio);
                Radio116618.finishAutoPlay(this.radio);
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared. audioService keeps its last reference.
        this.radio.bound = false;
    }
}
