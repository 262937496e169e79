/*
 * Connects the Radio116600 activity to the audio player service. On connect it stores the service,
 * refreshes the now-playing display, and starts the time blink when the service is paused on this
 * activity's playlist. It then reconciles the service's playlist with the activity's. On
 * disconnect only serviceBound is cleared, and audioService keeps its reference.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116600PlayerConnection implements ServiceConnection {
    final Radio116600 radio;

    Radio116600PlayerConnection(Radio116600 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // A paused player on this activity's playlist starts the time blink as soon as it connects.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.startTimeBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newList = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, refreshed, and
            // set to repeat off.
            if (newList == null || newList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.matches(newList)) {
                this.radio.playlist = newList;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newList);
                }
            }
            // A pending request plays track 0 after the playlist step, whichever branch ran, and
            // is then cleared so it fires once. It runs only when both playlist and service are
            // present.
            if (this.radio.needsListRefresh) {
                this.radio.playTrack(0);
                this.radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
