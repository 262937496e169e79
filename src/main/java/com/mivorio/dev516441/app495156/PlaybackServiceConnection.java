package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps this activity's playlist and the playback service's playlist in line once the service
 * binds.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Radio116606 activity;
 
    PlaybackServiceConnection(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        // Marked bound before the sync and UI refresh below run.
        activity.serviceBound = true;
 
        com.mivorio.dev516441.app495156.Radio116606.syncPlaylistState();
        activity.updateNowPlaying();
 
        // UI playing state is restored only when the service is paused on this activity's
        // playlist.
        if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            com.mivorio.dev516441.app495156.Radio116606.restorePlayingState(activity);
        }
 
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, then playback starts at the
            // requested index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.playIndex(com.mivorio.dev516441.app495156.Radio116606.getRequestedIndex());
            } else if (activity.playlist.isNewerThan(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.prepare();
                activity.audioService.playIndex(com.mivorio.dev516441.app495156.Radio116606.getRequestedIndex());
                com.mivorio.dev516441.app495156.Radio116606.getRequestedIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
 
            com.mivorio.dev516441.app495156.Radio116606.getRequestedIndex();
 
            // List state is restored only when needsListSync is set, and only after the playlist
            // has been settled above.
            if (activity.needsListSync) {
                com.mivorio.dev516441.app495156.Radio116606.restoreListState(activity);
                com.mivorio.dev516441.app495156.Radio116606.refreshListView(activity);
            }
        }
    }
 
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag changes; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
