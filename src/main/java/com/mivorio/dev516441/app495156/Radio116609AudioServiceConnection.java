/*
 * Connects the Radio116609 activity to the audio service. On connect it stores the service, sets
 * serviceBound and refreshes the playback display. It resumes a paused playlist, then reconciles
 * the activity's playlist with the one the service holds, and restores list selection and scroll
 * last. All state lives in fields of the activity, which this callback reads and writes directly.
 * On disconnect only serviceBound drops.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116609AudioServiceConnection implements ServiceConnection {
   final Radio116609 activity;

   Radio116609AudioServiceConnection(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioService. Any other binder
      // throws ClassCastException here, before serviceBound is set.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      // refreshPlayback runs with the new service already stored and serviceBound already true.
      this.activity.refreshPlayback();
      // The time display starts blinking only when the service reports Paused and the activity is
      // playing from its playlist.
      if(this.activity.audioService != null && this.activity.isPlayingFromPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
         Radio116609.resumePlayback(this.activity);
      }

      // Reconciliation needs both a local playlist and the service. Otherwise the selection is not
      // restored either.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A null or empty service playlist is replaced by the activity's own. A non-empty one is
         // adopted only when it matches, and a mismatch leaves both sides as they are.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // adopt the playlist the service is already holding
            if(this.activity.playlist.matches(servicePlaylist)) {
               // From here the activity and the adapter hold the service's Playlist object itself.
               this.activity.playlist = servicePlaylist;
               // Repeat is forced OFF whenever the playlist is adopted or replaced, so the mode
               // the service had before is dropped.
               this.activity.audioService.refreshPlaylist();
               this.activity.audioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // Example: a service holding a non-null playlist of size 0 lands here and is given the
            // activity's list, just as a null one is.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refreshPlaylist();
            this.activity.audioService.setRepeatMode(RepeatMode.OFF);
         }

         // Selection and scroll are restored after the playlist is settled, so they apply to
         // whichever list was kept.
         if(this.activity.restoreSelection) {
            Radio116609.restoreListSelection(this.activity);
            Radio116609.restoreScrollPosition(this.activity);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared. audioService still holds its last reference.
      this.activity.serviceBound = false;
   }
}
