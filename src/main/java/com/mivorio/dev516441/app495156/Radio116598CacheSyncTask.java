/*
 * An AsyncTask whose doInBackground walks Radio116598's playlist and corrects each entry in the
 * cache service. It clears completed flags that no longer hold, starts downloads for queued
 * entries and sets play states from the audio service. The activity field is not set by this
 * class, so it must be assigned before execute. doInBackground dereferences it with no null check.
 * The scan writes to the cache service from the worker thread. onPostExecute then reads only the
 * Boolean it returns.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache service's per-item flags and states into line with the playlist and the audio
 * service, off the UI thread. It returns whether any entry changed, so the list is redrawn only
 * when needed.
 */
final class Radio116598CacheSyncTask extends AsyncTask {
    /**
     * Left empty: a cancel undoes nothing, so whatever the scan already wrote to the cache service
     * stays.
     */
    @Override
    final protected void onCancelled() {
    }

    @Override
    final protected void onPostExecute(Object param) {
        // doInBackground always returns a non-null Boolean, so unboxing it here cannot see null.
        Boolean result = (Boolean) param;
        // A cancelled task leaves the adapter alone, even if entries changed before the cancel.
        if (!isCancelled()) {
	        if (result.booleanValue()) {
	            // The adapter is cast to BaseAdapter because notifyDataSetChanged is declared
	            // there and not on ListAdapter. The null check covers an activity that has no
	            // adapter set.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
	        }
        }
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Becomes true on any setCompleted or setState call below, and it is the value
        // onPostExecute decides on.
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to compare, and the result is
        // false.
        if ((activity.playlist != null) && (activity.cacheService != null)) {
            // Both settings are read once before the loop, so a setting changed mid-scan takes
            // effect only on a later run.
            boolean playbackEnabled = CacheSettings.isKeepCached();
            boolean cachingEnabled = CacheSettings.isStorageAvailable();
            if (activity.audioService != null) {
                // Play states are tied to an item only when the service is playing this same
                // playlist. Otherwise no item counts as the one playing.
                boolean playlistPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                // The placeholder replaces the service's item when playlistPlaying is false. Every
                // later branch that uses playingItem also tests playlistPlaying.
                AudioItem currentAudioItem;
                if (playlistPlaying) {
                    currentAudioItem = activity.audioService.getCurrentItem();
                } else {
                    currentAudioItem = AudioItem.empty();
                }
                // itemCount is read once, so the loop never visits items appended during the scan.
                // An index whose getItem is null is skipped.
                int itemCount = activity.playlist.size();
                // Cancellation is checked once per item, so a cancel stops the scan between items.
                // Changes already written stay.
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemName = audioItem.getUri();
                        boolean playingItem = AudioItem.isSame(audioItem, currentAudioItem);
                        if (activity.cacheService.hasItem(itemName)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemName);
                            // A cached entry keeps its flag only when kept files are readable and
                            // isCached finds its file. Otherwise it is marked uncached.
                            if (cacheItem.isCompleted()) {
                                // Example: with keep-cached off, canPlayback stays false, so every
                                // completed entry is reset to not completed and isCached is never
                                // called.
                                boolean canPlayback = false;
                                if (playbackEnabled) {
                                    canPlayback = activity.isCached(itemName);
                                }
                                if (!canPlayback) {
                                    activity.cacheService.setCompleted(itemName, false);
                                    changed = true;
                                }
                            }
                            // Queued entries only go to download. The else branch handles stale
                            // play states, so a QUEUED entry is never reset to STOPPED here.
                            CacheState cacheState = cacheItem.getState();
                            // With storage available, a queued item that is cacheable and not a
                            // live stream starts downloading. This alone does not set changed.
                            if (cachingEnabled && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable()) {
                                   if (!audioItem.getType().isLiveStream()) {
                                        // Items that are not cacheable or are live streams stay
                                        // QUEUED after this scan.
                                        activity.cacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                                // A PLAYING or STREAMING mark on any item other than the current
                                // one of the playing playlist is reset to STOPPED.
                                if ((!playlistPlaying) || (!playingItem)) {
                                    // Example: the service plays another playlist, so
                                    // playlistPlaying is false and every PLAYING or STREAMING
                                    // entry becomes STOPPED. With this playlist playing, only the
                                    // entries other than the current one are reset.
                                    activity.cacheService.setState(itemName, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item then takes STREAMING, PLAYING or PAUSED from the live
                        // service. A service in any other state leaves the item as set above.
                        if (playlistPlaying) {
                            // This runs even when hasItem was false, so setState may be called for
                            // a URI with no entry. changed is set every time, so while the service
                            // plays, every run reports a change and redraws the list.
                            if (playingItem) {
                                if (activity.audioService.isPlaying()) {
                                    // isStreaming is consulted only while isPlaying is true. A
                                    // paused service records PAUSED whether or not it was
                                    // streaming.
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(itemName, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.cacheService.setState(itemName, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(itemName, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached flags are checked. Play states are
                // left as they are.
                int itemCount = activity.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemName = audioItem.getUri();
                        if (activity.cacheService.hasItem(itemName)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemName);
                            if (cacheItem.isCompleted()) {
                                boolean canPlayback = false;
                                if (playbackEnabled) {
                                    canPlayback = activity.isCached(itemName);
                                }
                                if (!canPlayback) {
                                    activity.cacheService.setCompleted(itemName, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // A cancel still returns here, carrying the changes counted so far.
        return new Boolean(changed);
    }
    
    /**
     * doInBackground reads this field unconditionally. onPostExecute reads it only when not
     * cancelled and the result is true.
     */
    Radio116598 activity;
}
