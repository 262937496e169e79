/*
 * ServiceConnection for the playback service. On connect it stores the service, marks the binding,
 * refreshes the now-playing display and starts the time blink if the service is paused on this
 * playlist. It then reconciles the playlists: an empty service takes the activity's list, and a
 * matching one replaces the activity's list and the adapter's. Finally, a pending needsListSync
 * plays track 0 once.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and, once bound, makes the activity's playlist and
 * the service's playlist agree.
 */
final class Radio116605PlaybackConnection implements ServiceConnection {
    private final Radio116605 radio;

    Radio116605PlaybackConnection(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder is cast to ServiceBinder, so this only works with a service whose onBind
        // returns one.
        radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        radio.serviceBound = true;

        // Runs before any playlist change below, so it sees the service exactly as bound.
        radio.updateNowPlaying();

        // The time blinks when the service is paused on this activity's playlist.
        if (radio.audioService != null
            && radio.isPlayingPlaylist()
            && radio.audioService.getState() == PlayerState.Paused) {
            radio.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's. When the service
            // holds this same list in another object, it replaces the activity's and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                // Both reconciling branches refresh the service playlist and then force repeat
                // off.
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(servicePlaylist)) {
                // From here the activity and the service share one Playlist object, so edits
                // through either reference reach the same list.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                // The cast throws unless the list adapter is a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Selection and scroll are restored only after the playlist above is settled, and only
            // when needsListSync is set.
            if (radio.needsListSync) {
                radio.playTrack(0);
                // needsListSync is cleared after playTrack, so a later rebind does not start track
                // 0 again.
                radio.needsListSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared, and audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
