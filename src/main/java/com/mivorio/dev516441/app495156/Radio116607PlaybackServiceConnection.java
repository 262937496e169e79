/*
 * Binds the activity to the audio service. On connect it stores the service, refreshes the
 * now-playing display and restarts the progress timer for a paused service. It then reconciles the
 * two playlists so both sides end up on the same object. A service without a playlist takes the
 * activity's. When the two match, the activity adopts the service's instance and repoints the list
 * adapter at it. Disconnect only clears the bound flag.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps this activity's playlist and the playback service's playlist in line once the service
 * binds.
 */
final class Radio116607PlaybackServiceConnection implements ServiceConnection {
    final Radio116607 activity;

    Radio116607PlaybackServiceConnection(Radio116607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast throws ClassCastException when the binder is not a ServiceBinder, so this
        // connection only works with a service that returns one.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        // Marked bound before the sync and UI refresh below run.
        activity.serviceBound = true;

        activity.updateNowPlaying();

        // UI playing state is restored only when the service is paused on this activity's
        // playlist.
        if (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.start();
        }

        // When the service holds a different, non-empty playlist, neither branch runs and both
        // sides keep their own.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, and repeat is reset to off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (activity.playlist.matches(servicePlaylist)) {
                // From here on the activity and the service hold one Playlist instance, so a
                // change made through either is seen by both.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // List state is restored only when pendingSelectionSync is set, and only after the
            // playlist is settled above.
            if (activity.pendingSelectionSync) {
                // playTrack(0) runs once per set flag; clearing the flag keeps a later rebind from
                // calling it again.
                activity.playTrack(0);
                activity.pendingSelectionSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag changes; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
