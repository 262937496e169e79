/*
 * Reacts to results from Radio116598_PlaylistManager by installing the manager's current playlist
 * in the activity and redrawing the list. When the service was on the old playlist or had none,
 * the new playlist is also handed to the service. A load that finds nothing triggers an expand; an
 * expand result does the same install without saving; an expand error only hides the refresh
 * spinner. Any other action, such as a saved notice, falls through with no effect.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio116598$PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio116598 activity;

        public Radio116598$PlaylistManagerReceiver(Radio116598 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean podcastInSvcPlaylist;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must be computed before activity.playlist is replaced, because it compares the
                // service's playlist with the old one; it can only become true when the service is
                // bound, which keeps the later audioService calls off a null reference.
                podcastInSvcPlaylist = false;
                if (activity.audioService != null) {
                    Playlist svcPlaylist = activity.audioService.getPlaylist();
                    podcastInSvcPlaylist = svcPlaylist == null || svcPlaylist.matches(activity.playlist);
                }

                // Repeat mode is reset to OFF on every new playlist, while the shuffle mode
                // carries over from the current playlist, the service or the SEQUENTIAL default.
                repeatMode = RepeatMode.OFF;
                playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio116598_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.mergePlaylist(activity.playlist);
                    ListView listView = activity.getListView();
                    activity.updateList(listView);

                    // Only the load path saves here; the expand request already asks the manager
                    // to save after expanding.
                    activity.savePlaylist();

                    if (podcastInSvcPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    activity.updateNowPlaying();

                    // When the service sits paused on this playlist, the progress controller is
                    // started again, the same call the service receiver makes on Paused.
                    if (activity.audioService != null && activity.isPlaylistActive()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.stopProgress();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays;
                // the outcome comes back as an expand broadcast or an error.
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                podcastInSvcPlaylist = false;
                if (activity.audioService != null) {
                    Playlist svcPlaylist = activity.audioService.getPlaylist();
                    podcastInSvcPlaylist = svcPlaylist == null || svcPlaylist.matches(activity.playlist);
                }
                repeatMode = RepeatMode.OFF;
                playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio116598_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.mergePlaylist(activity.playlist);

                    ListView listView = activity.getListView();
                    activity.updateList(listView);

                    if (podcastInSvcPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // Hidden whether or not the manager had a playlist, so the spinner does not stay
                // up after an expand answer.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev516441.app495156.Radio116598.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws unless the status names a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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
