/*
 * Runs on a background thread to bring the cache record of each track in the host's playlist into
 * line with the current cache settings and playback, then refreshes the host's list adapter if any
 * record changed. doInBackground clears the completed flag on entries whose files are not kept or
 * no longer cached. It starts downloads for queued, cacheable, non-live items when storage is
 * available. It marks the item the audio service is on as streaming, playing or paused, and stops
 * stale playing or streaming records. Without an audio service only the completed flags are
 * checked. host is read by both doInBackground and onPostExecute.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute, or doInBackground throws a
     * NullPointerException.
     */
    Radio116615 host;

    @Override
    protected final Object doInBackground(Object[] unused) {
        // Set only when a completed flag or state is written; starting a download does not count
        // as a change.
        boolean changed = false;

        // Update cache status for all tracks.
        if (host.playlist != null && host.audioCacheService != null) {
            final boolean keepFiles = CacheSettings.isKeepCached();
            final boolean queueing = CacheSettings.isStorageAvailable();

            if (host.audioService != null) {
                // playing is true only when the service's playlist matches the host's; otherwise
                // the current item is replaced by the AudioItem.empty() placeholder.
                final boolean playing = host.playlist.matches(host.audioService.getPlaylist());
                final AudioItem playingItem = playing ? host.audioService.getCurrentItem() : AudioItem.empty();
                final int count = host.playlist.size();

                for (int idx = 0; idx < count && !isCancelled(); ++idx) {
                    final AudioItem item = host.playlist.getItem(idx);
                    // Null playlist entries are skipped rather than ending the loop.
                    if (item == null) {
                        continue;
                    }

                    // The item's URI serves as the cache key for every lookup below.
                    final String itemHash = item.getUri();
                    final boolean isPlayingItem = AudioItem.isSame(item, playingItem);

                    if (host.audioCacheService.hasItem(itemHash)) {
                        final CacheItem cacheItem = host.audioCacheService.getItem(itemHash);

                        // If this item has been invalidated, reset its completed status.
                        if (cacheItem.isCompleted()
                                && (!keepFiles || !host.isCached(itemHash))) {
                            host.audioCacheService.setCompleted(itemHash, false);
                            changed = true;
                        }

                        // If this item is queued, see if we can start downloading it.
                        // Otherwise, check to see if should be stopped.
                        final CacheState state = cacheItem.getState();
                        // A queued item starts downloading only when storage is available, the item
                        // is cacheable and it is not a live stream.
                        if (queueing && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                host.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A record left PLAYING or STREAMING is reset to STOPPED once this
                            // playlist is not playing or the item is no longer the current one.
                            if (!playing || !isPlayingItem) {
                                // Progress stopped. Clear state.
                                host.audioCacheService.setState(itemHash, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Finally, if this is the item being played, set the appropriate state.
                    if (playing && isPlayingItem) {
                        // This runs whether or not hasItem matched; if the service is neither
                        // playing nor paused, the state is left as it is.
                        if (host.audioService.isPlaying()) {
                            if (host.audioService.isStreaming()) {
                                host.audioCacheService.setState(itemHash, CacheState.STREAMING);
                                changed = true;
                            } else {
                                host.audioCacheService.setState(itemHash, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (host.audioService.isPaused()) {
                            host.audioCacheService.setState(itemHash, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service, playback state cannot be known, so only completed
                // flags are corrected.
                final int count = host.playlist.size();

                for (int idx = 0; idx < count && !isCancelled(); ++idx) {
                    final AudioItem item = host.playlist.getItem(idx);
                    if (item == null) {
                        continue;
                    }

                    final String itemHash = item.getUri();

                    if (host.audioCacheService.hasItem(itemHash)) {
                        final CacheItem cacheItem = host.audioCacheService.getItem(itemHash);
                        if (cacheItem.isCompleted()
                                && (!keepFiles || !host.isCached(itemHash))) {
                            host.audioCacheService.setCompleted(itemHash, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask passes results as Object; onPostExecute casts it back.
        return Boolean.valueOf(changed);
    }

    /**
     * Does nothing, so a cancelled run never refreshes the list.
     */
    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean changed = (Boolean) result;

        // Nothing to redraw when the task was cancelled or no record changed.
        if (isCancelled() || !changed) {
            return;
        }

        // Throws ClassCastException if the host's list adapter is not a BaseAdapter.
        final BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
