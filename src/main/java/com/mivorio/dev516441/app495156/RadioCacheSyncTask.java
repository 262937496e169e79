/*
 * Runs off the UI thread to bring the audio cache service's per-uri completed marks and playback
 * states in line with the radio's playlist and audio service. doInBackground scans the playlist
 * once and returns whether any entry changed; onPostExecute, on the UI thread, redraws the list
 * only when that is true and the task was not cancelled. The radio field must be set before
 * execute, since it is read without a null check.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    Radio116614 radio;

    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean flag = false;
        // With no playlist or no cache service nothing is touched and false is returned, so no
        // redraw happens.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once per pass, so a change during the scan applies only on
            // the next run.
            boolean autoCacheEnabled = CacheSettings.isKeepCached();
            boolean autoCleanEnabled = CacheSettings.isStorageAvailable();
            if (this.radio.audioService != null) {
                // Every later use of trackIsCurrent is paired with fromCast, so an item current in
                // another playlist is never treated as current here.
                boolean fromCast = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem castTrack = fromCast ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int i = 0;
                int size = this.radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items and keeps changes already made.
                while (i < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String trackLink = item.getUri();
                        boolean trackIsCurrent = AudioItem.isSame(item, castTrack);
                        if (this.radio.audioCacheService.hasItem(trackLink)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(trackLink);
                            // The completed mark stays only while kept files are readable and the
                            // cached file still exists.
                            if (cacheItem.isCompleted() && !(autoCacheEnabled && Radio116614.isProtected(this.radio, trackLink))) {
                                this.radio.audioCacheService.setCompleted(trackLink, false);
                                flag = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // At most one branch applies per entry: a QUEUED entry with storage
                            // available may start a download, and only PLAYING or STREAMING
                            // entries can be reset.
                            if (autoCleanEnabled && (cacheState == CacheState.QUEUED)) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    // Starting the download does not set flag, so on its own it does not
                                    // redraw the list.
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING ||
                                    cacheState == CacheState.STREAMING) {
                                // Example: the service plays item 2 of this playlist; an entry for
                                // item 5 still marked PLAYING becomes STOPPED, while item 2 is
                                // rewritten below.
                                if (!fromCast || !trackIsCurrent) {
                                    this.radio.audioCacheService.setState(trackLink, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // Runs whether or not hasItem was true; a current item that is neither
                        // playing nor paused is left unchanged.
                        if (fromCast && trackIsCurrent) {
                            if (!this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isPaused()) {
                                    this.radio.audioCacheService.setState(trackLink, CacheState.PAUSED);
                                    flag = true;
                                }
                            } else if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setState(trackLink, CacheState.STREAMING);
                                flag = true;
                            } else {
                                this.radio.audioCacheService.setState(trackLink, CacheState.PLAYING);
                                flag = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                int j = 0;
                int k = this.radio.playlist.size();
                while (j < k && !isCancelled()) {
                    AudioItem audioitem = this.radio.playlist.getItem(j);
                    if (audioitem != null) {
                        String link = audioitem.getUri();
                        // Without an audio service only the completed mark is reconciled.
                        if (this.radio.audioCacheService.hasItem(link) && this.radio.audioCacheService.getItem(link).isCompleted() && !(autoCacheEnabled && Radio116614.isProtected(this.radio, link))) {
                            this.radio.audioCacheService.setCompleted(link, false);
                            flag = true;
                        }
                    }
                    j++;
                }
            }
        }
        return new Boolean(flag);
    }

    /**
     * Cache changes made before cancellation stay in place, and onPostExecute does not redraw.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean isListChanged = (Boolean)obj;
        if (!this.isCancelled() && isListChanged.booleanValue()) {
            // The null check covers a missing adapter; the cast requires any adapter set to be a
            // BaseAdapter.
            BaseAdapter mListView = (BaseAdapter) this.radio.getListAdapter();
            if (mListView != null) {
                mListView.notifyDataSetChanged();
            }
        }
    }
}
