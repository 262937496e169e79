/*
 * On connect it stores the audio service, raises serviceBound and refreshes now-playing. It calls
 * progressUpdater.start() when this playlist is paused, then reconciles the playlists and plays
 * any pending refresh from track 0. Disconnect only lowers serviceBound, and audioService keeps
 * its last reference.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio116603 to the playback service and, once bound, makes the activity's playlist and
 * the service's playlist agree.
 */
final class Radio116603AudioConnection implements ServiceConnection {
    private final Radio116603 radio;

    Radio116603AudioConnection(Radio116603 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The cast requires the app's ServiceBinder. The service is stored before updateNowPlaying
        // and the checks below run.
        radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // The time blinks only when the service is paused on this activity's playlist.
        if (radio.audioService != null
            && radio.isPlayingPlaylist()
            && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressUpdater.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            // Example: an empty service playlist gets the activity's list pushed to it. A
            // non-empty list that does not match is left alone, and neither side changes.
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's. When the two are
            // the same playlist, the service's list replaces the activity's and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance gives the activity, the service and the adapter
                // one shared playlist object.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // A pending refresh starts track 0 once the playlist above is settled, then clears.
            if (radio.pendingRefresh) {
                // pendingRefresh stays true when playlist or audioService is null, since this
                // block is then skipped.
                radio.playTrackAt(0);
                radio.pendingRefresh = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
