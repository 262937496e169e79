/*
 * Walks the radio's playlist in the background and brings each audio cache entry in line with the
 * playback service. Completed entries may lose their completed mark, queued entries may start
 * downloading, the current track is set to PLAYING, STREAMING or PAUSED, and other playing entries
 * become STOPPED. doInBackground returns whether any entry changed, and onPostExecute then
 * notifies the list adapter on the UI thread. radio must be assigned before execute, since both
 * methods read it.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback state.
final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

    Radio116604 radio;

    @Override
    protected Boolean doInBackground(Void... unused) {
        // With no playlist or no cache service there is nothing to update, so false is returned
        // and the adapter is not notified.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            return false;
        }

        boolean changed = false;
        // Both settings are read once, so every item in this run sees the same values.
        boolean keepPlayed = CacheSettings.isKeepCached();
        boolean keepQueue = CacheSettings.isStorageAvailable();

        if (radio.audioService != null) {
            boolean sameList = radio.playlist.matches(radio.audioService.getPlaylist());
            // If the service plays another list, current is the empty item, so no item counts as
            // current and every PLAYING or STREAMING entry is set to STOPPED.
            AudioItem current = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int listSize = radio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the loop between items
            // and keeps the changes already made.
            for (int i = 0; i < listSize && !isCancelled(); ++i) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String key = item.getUri();
                boolean sameTrack = AudioItem.isSame(item, current);
                if (radio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    // A completed entry is marked incomplete with setCompleted(key, false) unless
                    // cached files are readable and its file still exists.
                    if (cacheItem.isCompleted()
                        && (!keepPlayed || !radio.isCached(key))) {
                        radio.audioCacheService.setCompleted(key, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    // With storage available, a queued entry that is cacheable and not a live
                    // stream starts a download.
                    if (keepQueue && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // For example, when the service moves from item 2 to item 3, item 2's
                        // PLAYING entry becomes STOPPED here, and item 3 is set by the block
                        // below.
                        if (!sameList || !sameTrack) {
                            radio.audioCacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // This runs even when the item has no cache entry. changed becomes true on every
                // run while the current track plays or is paused, and when neither holds its state
                // is left as it is.
                if (sameList && sameTrack) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setState(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setState(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setState(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
            return changed;
        }

        // Without a playback service only the completed-file rule applies, and play states stay untouched.
        int listSize = radio.playlist.size();
        for (int i = 0; i < listSize && !isCancelled(); ++i) {
            AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String key = item.getUri();
            if (radio.audioCacheService.hasItem(key)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                if (cacheItem.isCompleted()
                    && (!keepPlayed || !radio.isCached(key))) {
                    radio.audioCacheService.setCompleted(key, false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (isCancelled()) {
            return;
        }
        if (changed) {
            // getListAdapter must return a BaseAdapter here, or the cast throws.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancellation leaves the adapter alone, even when entries were changed before the loop
     * stopped.
     */
    @Override
    protected void onCancelled() {
    }
}
