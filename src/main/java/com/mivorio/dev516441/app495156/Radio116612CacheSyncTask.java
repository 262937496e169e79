/*
 * Runs as an AsyncTask. doInBackground walks the screen's playlist and rewrites entries in the
 * cache service, and onPostExecute refreshes the list adapter only when something changed. With an
 * audio service it also marks the current item and stops the others; without one it only clears
 * completed marks. A missing playlist or cache service means no work and a false result.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player's state.
final class Radio116612CacheSyncTask extends AsyncTask {
   /**
    * Must be assigned before execute(), because doInBackground dereferences it at once.
    */
   Radio116612 radio;

   @Override
   protected final Object doInBackground(Object... params) {
      boolean stateChanged = false;

      if (radio.playlist != null && radio.cacheService != null) {
         boolean keepCached = CacheSettings.isKeepCached();
         boolean streamOnly = CacheSettings.isStorageAvailable();
         if (radio.audioService != null) {
            // Items are compared with the service's current item only when the service holds this
            // same playlist; otherwise currentItem is AudioItem.empty().
            boolean playingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = playingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = radio.playlist.size();

            // Cancellation is checked before each item, so a cancelled task stops part way and
            // keeps the changes it already made.
            for (int i = 0; i < playlistSize && !this.isCancelled(); i++) {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if (radio.cacheService.hasItem(key)) {
                     CacheItem cacheItem = radio.cacheService.getItem(key);
                     // Completed entries lose their completed mark unless keepCached is on and
                     // the key is cached.
                     if (cacheItem.isCompleted() && !(keepCached && radio.isCached(key))) {
                        radio.cacheService.setCompleted(key, false);
                        stateChanged = true;
                     }

                     CacheState cacheState = cacheItem.getState();
                     // In stream-only mode, a queued item that is cacheable and not a live stream
                     // is sent to download(key, false, false). Otherwise, PLAYING or STREAMING
                     // entries that aren't current are set to STOPPED.
                     if (streamOnly && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                           // This download call does not set stateChanged, so on its own it never
                           // triggers a list refresh.
                           radio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingPlaylist || !isCurrent)) {
                        radio.cacheService.setState(key, CacheState.STOPPED);
                        stateChanged = true;
                     }
                  }

                  // Runs whether or not the key was in the cache. For example, a current item that
                  // is playing and streaming is set to STREAMING. A current item that is neither
                  // playing nor paused keeps its state.
                  if (playingPlaylist && isCurrent) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.cacheService.setState(key, CacheState.STREAMING);
                           stateChanged = true;
                        } else {
                           radio.cacheService.setState(key, CacheState.PLAYING);
                           stateChanged = true;
                        }
                     } else if (radio.audioService.isPaused()) {
                        radio.cacheService.setState(key, CacheState.PAUSED);
                        stateChanged = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service no item can be current, so only the completed marks are
            // reset.
            int playlistSize = radio.playlist.size();

            for (int i = 0; i < playlistSize && !this.isCancelled(); i++) {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  if (radio.cacheService.hasItem(key)) {
                     CacheItem cacheItem = radio.cacheService.getItem(key);
                     if (cacheItem.isCompleted() && !(keepCached && radio.isCached(key))) {
                        radio.cacheService.setCompleted(key, false);
                        stateChanged = true;
                     }
                  }
               }
            }
         }
      } else if (radio.playlist != null && radio.cacheService == null) {
         ;
      }

      // onPostExecute reads this Boolean back as the changed flag.
      return new Boolean(stateChanged);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // Runs on the UI thread. A cancelled task or a false result skips notifyDataSetChanged.
      if (!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
