/*
 * Reacts to the playlist manager service's broadcasts for Radio116617. The usual flow is: the
 * activity asks for a load; PLAYLIST_NOT_LOADED makes it call expandPlaylist; PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED lets it adopt the playlist held in Radio116617_PlaylistManager's static slot.
 * On adoption the repeat mode is reset to OFF and the current playlist mode is kept. The new list
 * is handed to the bound audio service and shown in the list view. An expansion result or an
 * ERROR_EXPANDING error hides the refresh spinner that expandPlaylist started.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116617$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116617 activity;

    public Radio116617$PlaylistManagerReceiver(final Radio116617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares the service's
            // list with the old playlist. A service that holds no playlist counts as playing this
            // one.
            boolean isPlayingPlaylist = ((this.activity.audioService != null)
                    && ((this.activity.audioService.getPlaylist() == null)
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

            // defaultRepeatMode returns OFF, so every load discards the repeat mode saved in
            // preferences.
            final RepeatMode repeatMode = Radio116617.defaultRepeatMode();

            // Read before the playlist field is replaced, so the mode of the old playlist carries
            // over. With no old playlist it is the service's mode, or SEQUENTIAL when there is no
            // service either.
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist newPlaylist = Radio116617_PlaylistManager.getCurrentPlaylist();
            // A null result changes nothing on load. On expansion only the spinner is hidden.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist carries the service's current track over to the new list, or
                // returns early when the service plays an unrelated playlist.
                Radio116617.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio116617.showPlaylist(this.activity, this.activity.getListView());

                // Save the playlist so we can reuse it instead of reexpanding
                this.activity.savePlaylist();

                // This hands the new list to the service even when syncServicePlaylist returned
                // early, provided the service was on the old version of this playlist.
                if (isPlayingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                Radio116617.isStateFlagSet();
                Radio116617.isPositionFlagSet();
                this.activity.refreshPlaybackUi();

                // A paused service would otherwise show a steady time after the reload; the blink
                // is restarted to mark the pause.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    Radio116617.startTimeBlink(this.activity);
                }
                Radio116617.isCacheFlagSet();
            }
        } else if ("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was usable, so the playlist is built again from resources. The
            // answer comes back as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingPlaylist = ((this.activity.audioService != null)
                    && ((this.activity.audioService.getPlaylist() == null)
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

            final RepeatMode repeatMode = Radio116617.defaultRepeatMode();

            final PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist newPlaylist = Radio116617_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                Radio116617.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio116617.showPlaylist(this.activity, this.activity.getListView());

                if (isPlayingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                Radio116617.isCacheFlagSet();
            }

            // Runs even when no playlist came back, so the spinner never stays up after an
            // expansion reply.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev516441.app495156.Radio116617.PlaylistManager.broadcast.ERROR".equals(action)) {

            // Get the result status
            String resultStatusString = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
            if (resultStatusString != null) {
                // valueOf throws IllegalArgumentException for a STATUS string that names no
                // PlaylistStatus constant. Only ERROR_EXPANDING has an effect.
                PlaylistStatus resultStatus = PlaylistStatus.valueOf(resultStatusString);

                switch (resultStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }

        }

    }

}
