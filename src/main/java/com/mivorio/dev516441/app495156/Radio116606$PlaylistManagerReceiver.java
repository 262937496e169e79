/*
 * Applies Radio116606_PlaylistManager results to the Radio116606 activity. On a loaded or expanded
 * result it takes the manager's static current playlist and gives it the default repeat mode and
 * the activity's playlist mode. That playlist then becomes the activity's, is synced to the audio
 * service and is shown in the list. A NOT_LOADED broadcast starts an expansion instead, and both a
 * finished expansion and an ERROR_EXPANDING status hide the refresh spinner.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116606$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116606 activity;

    public Radio116606$PlaylistManagerReceiver(Radio116606 a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and holds either no playlist or one matching the
        // activity's playlist, since && binds tighter than ||. It is computed before
        // activity.playlist is replaced, so it compares against the old playlist.
        boolean applyToService = true;
        String intentAction = intent.getAction();
        if ("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                applyToService = false;
            }
            // Repeat mode is reset to OFF on every load. The playlist mode is read before the
            // replacement, so the previous playlist's mode carries over.
            RepeatMode repeatMode = Radio116606.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio116606_PlaylistManager.getCurrentPlaylist();
            // A null current playlist skips every update and leaves the old playlist in place.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio116606.syncServicePlaylist(activity, activity.playlist);
                Radio116606.loadList(activity, activity.getListView());
                // The loaded branch saves here; the expanded branch below does not, because
                // expandPlaylist's request sets SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (applyToService) {
                    // audioService is non-null here, because applyToService is false whenever it
                    // is null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio116606.isArtworkEnabled();
                Radio116606.isStreaming();
                activity.updatePlaybackUi();
                // Restores the blinking time when the service is paused on this playlist, since
                // updatePlaybackUi does not start it.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Radio116606.startTimeBlinking(activity);
                }
                Radio116606.usesAudioCache();
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                applyToService = false;
            }
            RepeatMode repeatMode = Radio116606.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio116606_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio116606.syncServicePlaylist(activity, activity.playlist);
                Radio116606.loadList(activity, activity.getListView());
                if (applyToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio116606.usesAudioCache();
            }
            // Runs even when no playlist was available, so the spinner started by expandPlaylist
            // is removed on every PLAYLIST_EXPANDED.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev516441.app495156.Radio116606.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            String statusText = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for a status name it does not know; of the statuses, only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
