/*
 * Links the playlist activity to the audio service. On connect it stores the service, refreshes
 * the playback controls, starts the time blinking when this playlist is paused, and reconciles the
 * activity's playlist with the service's. On disconnect it only clears bound, so audioService
 * keeps its last value.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio116606 activity;
 
    PlaybackServiceConnection(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast needs the service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.bound = true;
 
        // Runs after audioService and bound are set, so the controls reflect the connected
        // service.
        activity.updatePlaybackUi();
 
        // Blinking starts only when the service plays this playlist and is paused.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            com.mivorio.dev516441.app495156.Radio116606.startTimeBlinking(activity);
        }
 
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, with the default repeat
            // mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(com.mivorio.dev516441.app495156.Radio116606.getDefaultRepeatMode());
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(com.mivorio.dev516441.app495156.Radio116606.getDefaultRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
 
            // List state is restored only when needsListRefresh is set, and only after the playlist
            // has been settled above.
            if (activity.needsListRefresh) {
                com.mivorio.dev516441.app495156.Radio116606.playFirstTrack(activity);
                com.mivorio.dev516441.app495156.Radio116606.clearListRefresh(activity);
            }
        }
    }
 
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.bound = false;
    }
}
