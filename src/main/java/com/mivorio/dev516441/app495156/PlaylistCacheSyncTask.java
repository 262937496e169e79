package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-uri completed flag and playback state in
 * line with the playlist and the audio service. The radio field must be set before execute,
 * because it is never null-checked.
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    Radio116613 radio = null;
    
    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean flag;
        if(this.radio.playlist != null && this.radio.cacheService != null) {
            Playlist tmpPlaylist = this.radio.playlist;
            flag = false;
            
            // Both settings are read once, so every item in one pass is judged by the same values.
            boolean autoCacheEnabled = CacheSettings.isKeepCached();
            
            boolean autoCleanEnabled = CacheSettings.isStorageAvailable();
            
            if (this.radio.audioService != null) {
                Playlist tmp1 = this.radio.audioService.getPlaylist();
                // The service's current item only means something when the service plays this same
                // playlist. Otherwise AudioItem.empty() is compared against, so no entry counts as
                // current.
                boolean flag2 = tmpPlaylist.matches(tmp1);
                AudioItem tmp = null;
                if(flag2) {
                	tmp = this.radio.audioService.getCurrentItem();
                } else {
                	tmp = AudioItem.empty();
                }
	                
                    // Compare current playlist items with cache state
                    // and fix any mismatches that are found
                    int i = 0;
                    // Cancellation is checked before each item, so a cancelled pass stops midway
                    // and keeps the changes already written.
                    for (int size = tmpPlaylist.size(); i < size && !isCancelled(); i++) {
                        AudioItem item = tmpPlaylist.getItem(i);
                        if (item != null) {
                            String trackLink = item.getUri();
                            boolean trackIsCurrent = AudioItem.isSame(item, tmp);
                            
                            
                            if (this.radio.cacheService.hasItem(trackLink)) {
                                CacheItem cacheItem = this.radio.cacheService.getItem(trackLink);
                                
                                // If the item is marked as completed but its file is gone (or kept
                                // files are unreadable), clear the mark and report the change.
                                if (cacheItem.isCompleted() && !(autoCacheEnabled && Radio116613.isCached(this.radio, trackLink))) {
                                    this.radio.cacheService.setCompleted(trackLink, false);
                                    flag = true;
                                }
                                
                                CacheState cacheState = cacheItem.getState();
                                
                                // With storage available, queued cacheable items that are not live streams start downloading
                                if (autoCleanEnabled && (cacheState == CacheState.QUEUED)) {
                                    if (item.isCacheable()) {
                                        if (!item.getType().isLiveStream()) {
                                            // This download does not set flag, so on its own it
                                            // does not redraw the list.
                                            this.radio.cacheService.download(item.getUri(), false, false);
                                        }
                                    }
                                }
                                // Items marked as playing that are not the current item are reset to stopped
                                else if ((cacheState == CacheState.PLAYING ||
                                        cacheState == CacheState.STREAMING) &&
                                        !(flag2 && trackIsCurrent)) {
                                    
                                    this.radio.cacheService.setState(trackLink, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                            
                            // Mirror the service's playback state onto the current item
                            if (flag2 && trackIsCurrent) {
                                if (this.radio.audioService.isPlaying()) {
                                    if (this.radio.audioService.isStreaming()) {
                                        this.radio.cacheService.setState(trackLink, CacheState.STREAMING);
                                        flag = true;
                                    } else {
                                        this.radio.cacheService.setState(trackLink, CacheState.PLAYING);
                                        flag = true;
                                    }
                                } else if (this.radio.audioService.isPaused()) {
                                    this.radio.cacheService.setState(trackLink, CacheState.PAUSED);
                                    flag = true;
                                }
                            }
                        }
                    }
                
            } else {
                // Without an audio service no item can be current, so only completed flags are
                // reconciled.
                int i = 0;
                for (int size = tmpPlaylist.size(); i < size && !isCancelled(); i++) {
                    AudioItem item = tmpPlaylist.getItem(i);
                    if (item != null) {
                        String trackLink = item.getUri();
                        if (this.radio.cacheService.hasItem(trackLink)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(trackLink);
                            if (cacheItem.isCompleted() && !(autoCacheEnabled && Radio116613.isCached(this.radio, trackLink))) {
                                this.radio.cacheService.setCompleted(trackLink, false);
                                flag = true;
                            }
                        }
                    }
                }
            }
        } else {
            flag = false;
        }

        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast relies on doInBackground always returning a non-null Boolean.
        Boolean boolean1 = (Boolean) obj;

        // A cancelled task skips the redraw even if some items were already changed.
        if (!isCancelled()) {
            if (boolean1.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
