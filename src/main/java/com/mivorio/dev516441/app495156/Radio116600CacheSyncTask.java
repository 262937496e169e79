/*
 * Reconciles the audio cache's entries for the Radio116600 playlist with the files on storage and
 * with the player service's state. Then it redraws the list if any entry changed. doInBackground
 * makes one pass over the playlist and returns a Boolean change flag, which onPostExecute uses to
 * notify the adapter. The radio field has no constructor and must be assigned before execute.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116600CacheSyncTask extends AsyncTask {
    Radio116600 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object res) {
        // A cancelled task or a pass that changed nothing leaves the list as drawn.
        Boolean changed = (Boolean) res;
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter may be null when no list is attached, and is cast to BaseAdapter for
            // notifyDataSetChanged.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String id;
        // A missing playlist or cache service makes the pass a no-op that reports false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
            return new Boolean(false);
        }
        boolean changed = false;
        // Read once before the loop. isC decides whether completed entries may keep their flag,
        // and isD decides whether queued entries may start downloading.
        boolean isC = CacheSettings.isKeepCached();
        boolean isD = CacheSettings.isStorageAvailable();
        int count;
        AudioItem item;
        // A bound player service enables the full pass. Without it, only completion flags are
        // checked.
        if (this.radio.audioService != null) {
            AudioItem curTrack;
            // A mismatched playlist makes curTrack AudioItem.empty() and isSamePlaylist false.
            // Every PLAYING or STREAMING entry is then stopped, and the current-track block is
            // skipped.
            boolean isSamePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            if (isSamePlaylist) {
                curTrack = this.radio.audioService.getCurrentItem();
            } else {
                curTrack = AudioItem.empty();
            }
            count = this.radio.playlist.size();
            changed = false;
            // The cancel check runs before each item, so the loop can stop partway. Cache writes
            // already made are kept.
            for (int i = 0; i < count && !isCancelled(); i++) {
                item = this.radio.playlist.getItem(i);
                if (item != null) {
                    // The item URI keys all cache calls for this item.
                    id = item.getUri();
                    boolean isCur = AudioItem.isSame(item, curTrack);
                    if (this.radio.audioCacheService.hasItem(id)) {
                        CacheState state;
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                        if (cacheItem.isCompleted()) {
                            boolean isNewMetadata;
                            if (isC) {
                                isNewMetadata = this.radio.isCached(id);
                            } else {
                                isNewMetadata = false;
                            }
                            // A completed entry keeps its flag only when cached files are kept
                            // and its file exists. Otherwise its completion is cleared.
                            if (!isNewMetadata) {
                                this.radio.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                        }
                        state = cacheItem.getState();
                        // With storage available, a queued entry is downloaded only if the item
                        // is cacheable and not a live stream.
                        if (isD && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            if (!isSamePlaylist) {
                                this.radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            } else if (!isCur) {
                                this.radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Applied after the stop step, even to items with no cache entry yet. The
                    // current item becomes STREAMING, PLAYING or PAUSED, or keeps its state if the
                    // service is neither playing nor paused. changed is set every time this fires,
                    // so the list redraws on each pass during playback.
                    if (isSamePlaylist && isCur) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setState(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setState(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setState(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            // Without a player service no downloads start and no states change. Only completion
            // flags are cleared where the file is gone or cached files are not kept.
            count = this.radio.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                item = this.radio.playlist.getItem(i);
                if (item != null) {
                    id = item.getUri();
                    if (this.radio.audioCacheService.hasItem(id)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                        if (cacheItem.isCompleted()) {
                            boolean isNewMetadata;
                            if (isC) {
                                isNewMetadata = this.radio.isCached(id);
                            } else {
                                isNewMetadata = false;
                            }
                            if (!isNewMetadata) {
                                this.radio.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Returned boxed and read by onPostExecute.
        return new Boolean(changed);
    }
}
