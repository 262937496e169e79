/*
 * Walks the radio's playlist once on a worker thread and brings each audioCacheService entry in
 * line with the files and the player. Completed flags are cleared when Radio116617.isTrackCached
 * fails, queued entries go to download, stale PLAYING or STREAMING entries become STOPPED, and the
 * current item mirrors the player. A true result makes onPostExecute redraw the list on the UI
 * thread.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches cache entries to the playlist and player state. It returns whether
 * anything changed, so the list is redrawn only then.
 */
final class Radio116617CacheSyncTask extends AsyncTask {
    /**
     * No constructor sets this field. It must be assigned before execute, because doInBackground
     * dereferences it immediately.
     */
    Radio116617 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service nothing is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once at the start of a pass and hold for every item in it.
            boolean clearCache = CacheSettings.isKeepCached();
            boolean cancelQueued = CacheSettings.isStorageAvailable();
            if (this.radio.audioService != null) {
                // This decides whether any item can be current. A mismatched service playlist
                // makes every entry non-current.
                boolean playlistActive = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // When the service plays another playlist, an empty item is used so that no entry
                // counts as current.
                AudioItem currentItem = playlistActive ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();

                // isCancelled is checked before each item, so cancelling stops between items,
                // never partway through one.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.radio.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                            // Completed entries are marked incomplete, unless kept files are readable
                            // and the cached file exists.
                            if (cacheItem.isCompleted() && (!clearCache || !Radio116617.isTrackCached(this.radio, id))) {
                                // Example: with clearCache false, !clearCache is true, so every
                                // completed entry is reset whether or not the file exists.
                                this.radio.audioCacheService.setCompleted(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // With cancelQueued set, a queued item gets download(id, false, false)
                            // only if it is cacheable and not a live stream.
                            if (cancelQueued && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    // The download request does not set changed, so it alone never
                                    // causes a redraw.
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistActive || !isCurrent)) {
                                // Example: an entry left PLAYING after the service moved to
                                // another item or playlist is stopped here.
                                this.radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This also runs for items without a cache entry. An idle player, neither
                        // playing nor paused, leaves the state unchanged.
                        if (playlistActive && isCurrent) {
                            // The current entry is written even when its state already matches.
                            // changed is then true on every pass while this playlist plays or is
                            // paused, so the list is redrawn each time.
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
            } else {
                // With no audio service, only completed entries are marked incomplete. Playback states
                // stay untouched.
                int count = this.radio.playlist.size();

                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.radio.audioCacheService.hasItem(id) && this.radio.audioCacheService.getItem(id).isCompleted() && (!clearCache || !Radio116617.isTrackCached(this.radio, id))) {
                            this.radio.audioCacheService.setCompleted(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The flag is boxed because the raw AsyncTask passes its result as Object.
        Boolean result = new Boolean(changed);
        return result;
    }

    /**
     * Nothing is undone on cancel. Entries changed before the stop keep their values, and no
     * redraw happens.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast does not fail.
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged result skips the redraw. A missing adapter is ignored.
        if (!this.isCancelled() && changed.booleanValue()) {
            // getListAdapter must return a BaseAdapter or null; any other adapter type throws
            // ClassCastException.
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
