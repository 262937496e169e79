/*
 * Runs off the UI thread to bring the cache service's records for each playlist item in line with
 * storage and with the audio service, then redraws the list on the UI thread if anything changed.
 * It reads the activity's playlist, audioService and audioCacheService fields directly. Items are
 * visited by index and looked up in the cache service by their URI. Its only state is the activity
 * reference, which must be set before execute.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache service's per-item records with storage and with the
 * audio service's playback state. The Boolean result tells onPostExecute whether the list must be
 * redrawn.
 */
final class Radio116609CacheRefreshTask extends AsyncTask {
   /**
    * No constructor here sets this field. If it is left null, doInBackground throws on its first
    * read.
    */
   Radio116609 activity;

   /**
    * A cancelled task gets this empty hook instead of onPostExecute, so a cancel before completion
    * never redraws the list.
    */
   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         // Storage status is read once, so every item in this pass sees the same answer even if
         // storage changes mid-scan.
         boolean storageReadable = CacheSettings.isKeepCached();
         boolean storageWritable = CacheSettings.isStorageAvailable();
         if(this.activity.audioService != null) {
            // When the activity's playlist is not the service's, currentItem is the empty item, so
            // no entry counts as current.
            boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            // The size is read once before the loop, so items added during the scan are not
            // visited.
            int count = this.activity.playlist.size();
            changed = false;
            // The cancel check runs before each item, so a cancel stops the scan between items.
            // Changes already made are kept.
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.audioCacheService.hasItem(id)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                     // an entry marked as cached whose file can no longer be found is reset
                     if(cacheItem.isCompleted() && !(storageReadable && Radio116609.cacheFileExists(this.activity, id))) {
                        this.activity.audioCacheService.setCompleted(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued entry starts downloading only when storage is writable, the item
                     // is cacheable and it is not a live stream.
                     if(storageWritable && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getType().isLiveStream()) {
                           // Starting a download does not set changed, so a download alone
                           // triggers no redraw.
                           this.activity.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.audioCacheService.setState(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // mirror the service's playback state on the current item
                  if(samePlaylist && isCurrent) {
                     // This runs even when the cache service has no entry for the id. Streaming
                     // wins over PLAYING, a pause gives PAUSED, and any other service state leaves
                     // the entry unchanged.
                     if(this.activity.audioService.isPlaying()) {
                        // changed is set on every pass for the current item while playing or
                        // paused, so each run redraws the list even when the state was already the
                        // same.
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setState(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setState(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service only stale cached flags are cleared, and playback states
            // are left alone.
            int count = this.activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  // This is the same stale-flag test as above, with the same short-circuit:
                  // cacheFileExists is called only when storageReadable is true.
                  if(this.activity.audioCacheService.hasItem(id) && this.activity.audioCacheService.getItem(id).isCompleted() && !(storageReadable && Radio116609.cacheFileExists(this.activity, id))) {
                     this.activity.audioCacheService.setCompleted(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.audioCacheService;
         }
         // A missing playlist or cache service yields false, so nothing is redrawn.
         changed = false;
      }
      // onPostExecute unboxes this value, so the result must never be null.
      return new Boolean(changed);
   }

   @Override
   protected final void onPostExecute(Object result) {
      // The cast relies on doInBackground returning a Boolean on every path.
      Boolean changed = (Boolean)result;
      // A cancelled task skips the redraw even when entries changed. The adapter can still be null
      // if no list has been set.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
