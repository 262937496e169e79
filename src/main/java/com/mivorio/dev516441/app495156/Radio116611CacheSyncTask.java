/*
 * Reconciles cache entries for every playlist item with the audio service on a background thread.
 * Completed flags are cleared for items not kept offline, queued items may be handed to download,
 * stale PLAYING or STREAMING entries become STOPPED, and the current item takes the player's live
 * state. The boolean result travels to onPostExecute on the UI thread, where it decides whether
 * the list adapter is told to redraw. The radio field has to be set before execute.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags in line with playback. It returns a Boolean that tells
 * whether any cache item changed.
 */
class Radio116611CacheSyncTask extends AsyncTask {

    /**
     * Read by both doInBackground and onPostExecute without a null check.
     */
    Radio116611 radio;

    /**
     * Empty, so a cancelled pass skips the refresh in onPostExecute and keeps any cache changes
     * already written.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return changed;
        }

        // Read once per pass; a settings change during the loop waits for the next run.
        boolean cacheOfflineTracks = CacheSettings.isKeepCached();
        boolean preloadTracks = CacheSettings.isStorageAvailable();

        // With no audio service, the loop at the end only clears completed flags and leaves
        // playback states alone.
        if (radio.audioService != null) {
            boolean isPlaylistLoaded = radio.playlist.matches(radio.audioService.getPlaylist());
            // For a playlist the service does not hold, isPlaylistLoaded is false, so the
            // current-item branches never run.
            AudioItem current = isPlaylistLoaded ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int size = radio.playlist.size();
            for (int i = 0; i < size; i++) {
                // Checked once per item, so a cancel stops the pass early and returns the changes
                // made so far.
                if (isCancelled()) {
                    return changed;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String itemId = item.getUri();
                // When the playlist is not loaded, current is AudioItem.empty(), and isCurrentItem
                // matters only when combined with isPlaylistLoaded.
                boolean isCurrentItem = AudioItem.isSame(item, current);

                if (radio.audioCacheService.hasItem(itemId)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                    // The completed flag is cleared unless offline caching is on and the item is
                    // protected.
                    if (cacheItem.isCompleted() && !(cacheOfflineTracks && radio.isCached(itemId))) {
                        // Example: with keep-cached on and radio.isCached true, the flag stays;
                        // with keep-cached off, it is cleared whatever isCached returns.
                        radio.audioCacheService.setCompleted(itemId, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    // A queued item starts a download only when preloading is on and the item is
                    // cacheable and not a live stream.
                    if (preloadTracks && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getType().isLiveStream()) {
                            // A started download leaves changed as it is, so it does not by itself
                            // refresh the list.
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                            && !(isPlaylistLoaded && isCurrentItem)) {
                        // A playing or streaming entry that is not the live current item is
                        // stopped.
                        radio.audioCacheService.setState(itemId, CacheState.STOPPED);
                        // Example: item A is STREAMING in the cache but item B is current, so A is
                        // set to STOPPED and changed becomes true.
                        changed = true;
                    }
                }
                // This runs whether or not the cache holds the item.
                if (isPlaylistLoaded && isCurrentItem) {
                    // changed is set even when the state was already the same, so a playing or
                    // paused current item always refreshes the list.
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setState(itemId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setState(itemId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setState(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
            // Returning here means the loop below runs only when there is no audio service.
            return changed;
        }

        // Only the completed-flag rule applies here; cache states are never changed without an
        // audio service.
        int size = radio.playlist.size();
        for (int i = 0; i < size; i++) {
            if (isCancelled()) {
                return changed;
            }
            AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String itemId = item.getUri();
            if (radio.audioCacheService.hasItem(itemId)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                if (cacheItem.isCompleted() && !(cacheOfflineTracks && radio.isCached(itemId))) {
                    radio.audioCacheService.setCompleted(itemId, false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a boxed boolean. A cancelled task never refreshes the
        // list, and a null adapter is skipped.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            // The list adapter must extend BaseAdapter, otherwise the cast throws
            // ClassCastException.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
