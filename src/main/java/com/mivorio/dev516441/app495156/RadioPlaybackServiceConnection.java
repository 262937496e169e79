/*
 * Connects the radio activity to the playback service and brings the two into agreement once the
 * binder arrives. On connect it stores the service, marks it bound, refreshes the playback UI, and
 * starts the time blink for a paused player on this playlist. It then syncs playlists. A matching
 * non-empty service playlist replaces the local one, while a null or empty one is filled from the
 * local playlist, and either path resets the repeat mode to the default. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackServiceConnection implements ServiceConnection {
    final Radio116617 radio;

    RadioPlaybackServiceConnection(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService; otherwise the casts
        // throw.
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.serviceBound = true;
        Radio116617 owner = this.radio;
        this.radio.refreshPlaybackUi();
        // A paused player that is on this playlist makes the time view blink.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio116617.startTimeBlink(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that matches replaces the local one, and the list
            // adapter switches to it as well.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-matching service playlist is left as it is, and the local playlist, repeat
                // mode and adapter are not touched.
                if (this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refreshPlaylist();
                    AudioService service = this.radio.audioService;
                    Radio116617 ownerForMode = this.radio;
                    service.setRepeatMode(Radio116617.defaultRepeatMode());
                    Radio116617 ownerForRefresh = this.radio;
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist or an empty one here, so it is given the local
                // playlist.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                AudioService service = this.radio.audioService;
                Radio116617 ownerForMode = this.radio;
                service.setRepeatMode(Radio116617.defaultRepeatMode());
            }

            Radio116617 ownerAfterSync = this.radio;
            // Pending auto-play starts only after the playlists agree. playFirstTrack always
            // precedes clearAutoPlayPending.
            if (this.radio.autoPlayPending) {
                Radio116617.playFirstTrack(this.radio);
                Radio116617.clearAutoPlayPending(this.radio);
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
