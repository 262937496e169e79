/*
 * ServiceConnection for Radio116599's audio service. On connect it stores the service and
 * refreshes the now-playing display. If this playlist is paused, it starts the time blink. It then
 * reconciles the activity's and the service's playlists before playing any pending reload.
 * onServiceDisconnected only lowers serviceConnected.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the activity's service reference and playlist in line with the audio service once it is
 * bound.
 */
final class Radio116599AudioServiceConnection implements ServiceConnection {
    Radio116599AudioServiceConnection(Radio116599 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName _componentname, IBinder _ibinder) {
        // The binder is cast to the app's ServiceBinder, so a connection delivering any other
        // IBinder type throws ClassCastException.
        ServiceBinder servicebinder = (ServiceBinder)_ibinder;
        // Set before updateNowPlaying and the checks below, all of which read this field.
        activity.audioService = (AudioService)servicebinder.getService();
        activity.serviceConnected = true;
        activity.updateNowPlaying();
        // A playing or stopped service starts no blink here.
        if(activity.audioService != null && activity.isPlayingPlaylist()) {
            PlayerState state = activity.audioService.getState();
            if(state == PlayerState.Paused)
                activity.startTimeBlink();
        }
        if(activity.playlist != null && activity.audioService != null) {
            // Example: if the service holds an empty list, the activity's playlist is pushed to
            // it. If it holds a different non-empty list, neither side changes and only the reload
            // check below runs.
            Playlist newPlaylist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and
            // playback mode.
            if(newPlaylist == null || newPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
            } else
            if(activity.playlist.matches(newPlaylist)) {
                // The activity adopts the service's instance, so both refer to one object. The
                // adapter is pointed at it too, so the list draws the same items.
                activity.playlist = newPlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(newPlaylist);
            }
            // A pending reload starts track 0, then clears the flag.
            if(activity.reloadPending) {
                // reloadPending is left set when playlist or audioService is null, since this
                // whole block is skipped.
                activity.playTrack(0);
                activity.reloadPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }

    final Radio116599 activity;
}
