/*
 * Applies replies from Radio116599_PlaylistManager to the Radio116599 activity. A loaded or
 * expanded playlist is read from the manager's static current-playlist slot and given the
 * activity's playlist mode and repeat OFF. It is then synced into the audio service, bound to the
 * list, and handed to the service again when the service was following the old playlist. A failed
 * load triggers an expansion. Expansion ends by hiding the refresh progress, whether it succeeds
 * or fails with ERROR_EXPANDING. The saved reply and other errors change nothing.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116599$PlaylistManagerReceiver extends BroadcastReceiver
{

        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
            {
                boolean flag;
                // Computed before activity.playlist is replaced. It is true when the service
                // exists and has either no playlist or one matching the old playlist, so the
                // service is switched to the new one below.
                if(activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist)))
                    flag = true;
                else
                    flag = false;
                RepeatMode repeatmode = RepeatMode.OFF;
                // Read while activity.playlist is still the old one, so the old playlist's mode
                // carries over to the new one.
                PlaylistMode playlistmode = activity.getPlaylistMode();
                Playlist playlist = Radio116599_PlaylistManager.getCurrentPlaylist();
                if(playlist != null)
                {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatmode);
                    activity.playlist.setPlaylistMode(playlistmode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    // Only the loaded branch saves here; the expand request already asks the
                    // manager to save after expanding.
                    activity.savePlaylist();
                    if(flag)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateNowPlaying();
                    // A service paused on this playlist gets the blinking time display back after
                    // the load.
                    if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                        activity.startTimeBlink();
                }
                return;
            }
            if("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                activity.expandPlaylist();
                return;
            }
            if("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                boolean flag1;
                if(activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist)))
                    flag1 = true;
                else
                    flag1 = false;
                RepeatMode repeatmode1 = RepeatMode.OFF;
                PlaylistMode playlistmode1 = activity.getPlaylistMode();
                Playlist expanded = Radio116599_PlaylistManager.getCurrentPlaylist();
                if(expanded != null)
                {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatmode1);
                    activity.playlist.setPlaylistMode(playlistmode1);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    if(flag1)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // Runs even when no expanded playlist is available, so the spinner is removed on
                // every PLAYLIST_EXPANDED reply.
                activity.hideRefreshProgress();
                return;
            }
            if("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s));
            else
            if("com.mivorio.dev516441.app495156.Radio116599.PlaylistManager.broadcast.ERROR".equals(s))
            {
                String status = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
                if(status != null)
                {
                    // STATUS must name a PlaylistStatus constant or valueOf throws; only
                    // ERROR_EXPANDING acts, by hiding the spinner that expandPlaylist showed.
                    PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                    switch(playliststatus)
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        final Radio116599 activity;

        public Radio116599$PlaylistManagerReceiver(Radio116599 radio116599)
        {
            super();
            activity = radio116599;
        }
}
