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
      Radio116613.access$3800();
      radio.updatePlaybackUi();
      // When this playlist's playback is paused, access$6700 runs right after binding.
      if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
         Radio116613.access$6700(radio);
      }

      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // If the service playlist is null or empty, ours is handed to the service along with a
         // reset and the repeat mode.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // The service already holds a playlist: adopt it if it differs from ours.
            if (radio.playlist.differsFrom(servicePlaylist)) {
               radio.playlist = servicePlaylist;
               radio.audioService.reset();
               radio.audioService.setRepeatMode(Radio116613.access$4600());
               Radio116613.access$4600();
               // The adapter, when present, is pointed at the adopted playlist so the list shows
               // what the service plays.
               PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.reset();
            radio.audioService.setRepeatMode(Radio116613.access$4600());
         }

         Radio116613.access$4600();
         // needsReload runs access$7300 and then access$7400, and only when both a playlist and
         // the service exist.
         if (radio.needsReload) {
            Radio116613.access$7300(radio);
            Radio116613.access$7400(radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared. audioService keeps its last reference.
      radio.serviceBound = false;
   }
}
