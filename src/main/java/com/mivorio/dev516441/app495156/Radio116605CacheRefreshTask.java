/*
 * Background task that reconciles the activity's playlist with the cache service and, when one is
 * bound, the playback service. doInBackground walks the playlist once on a worker thread. It
 * clears stale completed flags, starts queued downloads, stops leftover playing or streaming marks
 * and writes the live state of the current item, then reports whether any entry changed.
 * onPostExecute runs on the UI thread and redraws the list only for an uncancelled pass that
 * changed something. The activity's playlist, cacheService and audioService fields are read from
 * the worker thread while the pass runs.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache entries of the playlist in line with the player state. */
final class Radio116605CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute(); doInBackground reads it without a null check.
     */
    Radio116605 activity;
 
    /**
     * Runs off the UI thread. Returns Boolean true if any cache entry was changed, so
     * onPostExecute knows whether to redraw the list.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        // Any single write below sets this, and one change is enough to make the result true.
        boolean changed = false;
 
        // Without a playlist or a cache service there is nothing to reconcile, so no change is
        // reported.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(false);
        }
 
        // Both settings are read once, so the whole pass uses the same values.
        boolean keepTracks = CacheSettings.isKeepCached();
        boolean dlQueuedOnly = CacheSettings.isStorageAvailable();
 
        // The choice of branch depends only on whether a playback service is bound. The else
        // branch repeats only the completed-flag step of this loop.
        if (activity.audioService != null) {
            // The service's current item counts only when it plays this same playlist; otherwise
            // AudioItem.empty() is compared instead.
            boolean thisService = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem currentItem = thisService ? activity.audioService.getCurrentItem() : AudioItem.empty();
            // count is taken once, so entries added to the playlist during the pass are not
            // visited.
            int count = activity.playlist.size();
 
            for (int i = 0; i < count; i++) {
                // Checked before each entry so a cancel stops between entries; changes already
                // made are kept.
                if (isCancelled()) {
                    break;
                }
 
                // Null entries are skipped entirely, so they get neither cache updates nor a live
                // state.
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    // The item's URI is the cache key for every lookup and write in this
                    // iteration.
                    String key = item.getUri();
                    // With thisService false, currentItem is AudioItem.empty(), and isSame against
                    // it decides isCurrent.
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
 
                    if (activity.cacheService.hasItem(key)) {
                        CacheItem cacheItem = activity.cacheService.getItem(key);
 
                        // The completed flag is cleared when keeping is off, or when
                        // isCached reports false for this key.
                        if (cacheItem.isCompleted() && (!keepTracks || !activity.isCached(key))) {
                            activity.cacheService.setCompleted(key, false);
                            changed = true;
                        }
 
                        CacheState state = cacheItem.getState();
                        // With storage available, a queued, downloadable item that is not a live
                        // stream starts downloading; live streams are skipped.
                        if (dlQueuedOnly && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                // Starting a download does not set changed, so a pass whose only
                                // action is a download causes no redraw.
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // An entry still marked playing or streaming is set to stopped unless
                            // it is the service's current item.
                            if (!thisService || !isCurrent) {
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
 
                    // The current item's state is written from the live player: streaming, playing
                    // or paused. This runs even if the key had no cache entry. Other player states
                    // leave it as it is.
                    if (thisService && isCurrent) {
                        // Example: a service plays item 1 of this same three-item playlist. Item
                        // 0, still cached as PLAYING, becomes STOPPED. Item 1 becomes PLAYING, or
                        // STREAMING if isStreaming. Item 2 is untouched unless it is QUEUED with
                        // storage available. The result is true.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no player service bound, only completed flags are reconciled; no play states
            // change.
            int count = activity.playlist.size();
 
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
 
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if (activity.cacheService.hasItem(key)) {
                        CacheItem cacheItem = activity.cacheService.getItem(key);
                        if (cacheItem.isCompleted() && (!keepTracks || !activity.isCached(key))) {
                            activity.cacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
 
        // The flag is boxed because the raw AsyncTask passes its result as Object.
        return new Boolean(changed);
    }
 
    /**
     * Nothing is undone on cancel: writes already made to the cache service stay, and the list is
     * not redrawn.
     */
    @Override
    protected final void onCancelled() {
    }
 
    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast holds.
        Boolean changed = (Boolean) result;
        // The list is redrawn only after an uncancelled pass that changed something. The adapter
        // must be a BaseAdapter or the cast throws.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
