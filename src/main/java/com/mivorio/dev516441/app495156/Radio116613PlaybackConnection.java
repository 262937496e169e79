package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116613PlaybackConnection implements ServiceConnection {
   final Radio116613 radio;

   Radio116613PlaybackConnection(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
      radio.serviceBound = true;
      radio.updatePlaybackUi();
      // When this playlist's playback is paused, the time starts blinking right after binding.
      if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
         Radio116613.startTimeBlink(radio);
      }

      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // If the service playlist is null or empty, ours is handed to the service along with a
         // refresh and the repeat mode.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // The service already holds a playlist: adopt it if it matches ours.
            if (radio.playlist.matches(servicePlaylist)) {
               radio.playlist = servicePlaylist;
               radio.audioService.refreshPlaylist();
               radio.audioService.setRepeatMode(Radio116613.defaultRepeatMode());
               // The adapter, when present, is pointed at the adopted playlist so the list shows
               // what the service plays.
               PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setRepeatMode(Radio116613.defaultRepeatMode());
         }

         // needsReload runs playFirstTrack and then clearNeedsReload, and only when both a playlist and
         // the service exist.
         if (radio.needsReload) {
            Radio116613.playFirstTrack(radio);
            Radio116613.clearNeedsReload(radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared. audioService keeps its last reference.
      radio.serviceBound = false;
   }
}
