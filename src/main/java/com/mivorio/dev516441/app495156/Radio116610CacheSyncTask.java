/*
 * Walks the activity's playlist on a background thread and reconciles each item's cache entry with
 * the audio service. Completed flags are cleared where the item is not kept, queued items may
 * start downloading, stale playing or streaming states become STOPPED, and the current item gets
 * the player's live state. The result of doInBackground reaches onPostExecute on the UI thread,
 * which refreshes the list adapter only when something changed. The radio field must be set before
 * execute, since every step reads the playlist and services through it.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags in line with playback. It returns a Boolean that tells
 * whether any cache item changed.
 */
class Radio116610CacheSyncTask extends AsyncTask {
	
	/**
	 * Assigned by the creator before execute; doInBackground dereferences it without a null check,
	 * so an unset field throws on the first read.
	 */
	Radio116610 radio;

    /**
     * Left empty, so a cancelled pass neither refreshes the list nor undoes cache changes it
     * already made.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (radio.playlist != null && radio.cacheService != null) {
        	// Both settings are read once, so a change made while the pass runs takes effect only
        	// on the next pass.
        	boolean cacheOfflineTracks = CacheSettings.isKeepCached();
        	boolean preloadTracks = CacheSettings.isStorageAvailable();

        	// With no audio service, the else branch only clears completed flags. Playback states
        	// stay as they are.
        	if (radio.audioService != null) {
	            boolean isPlaylistLoaded = radio.playlist.matches(radio.audioService.getPlaylist());
	            // For a playlist the service does not hold, isPlaylistLoaded is false, so the
	            // current-item branches below never run.
	            AudioItem current = isPlaylistLoaded ? radio.audioService.getCurrentItem() : AudioItem.empty();
	            int size = radio.playlist.size();
	            for (int i = 0; i < size; i++) {
	        		// Checked once per item, so a cancel stops the pass early and returns the
	        		// changes made so far.
	        		if (isCancelled()) {
	        			return changed;
	        		}
	    			AudioItem item = radio.playlist.getItem(i);
	    			if (item == null) {
	    				continue;
	    			}
	    			String itemId = item.getUri();
	    			// When the playlist is not loaded, this compares against AudioItem.empty().
	    			// isCurrentItem is only ever used together with isPlaylistLoaded, so its value
	    			// there does not matter.
	    			boolean isCurrentItem = AudioItem.isSame(item, current);
	    			
	    			if (radio.cacheService.hasItem(itemId)) {
	    				CacheItem cacheItem = radio.cacheService.getItem(itemId);
	    				// Clear the completed flag unless storage is readable and the cached file exists
	    				if (cacheItem.isCompleted() && !(cacheOfflineTracks && radio.isCached(itemId))) {
	    					// Example: a completed item with keep-cached off is cleared even if
	    					// radio.isCached is true; with keep-cached on, it is cleared only when
	    					// radio.isCached returns false.
	    					radio.cacheService.setCompleted(itemId, false);
	    					changed = true;
	    				}
	    				// Check the current state
	    				CacheState state = cacheItem.getState();
	    				// A queued item starts a download only when storage is available and the
	    				// item is cacheable and not a live stream. A queued item never reaches the
	    				// STOPPED branch.
	    				if (preloadTracks && state == CacheState.QUEUED) {
	    					if (item.isCacheable() && !item.getType().isLiveStream()) {
	    						// Starting a download does not set changed, so this step alone
	    						// never triggers a list refresh.
	    						radio.cacheService.download(item.getUri(), false, false);
	    					}
	    				} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
	    						&& !(isPlaylistLoaded && isCurrentItem)) {
	    					// A playing or streaming item that is not the current one is stopped.
	    					radio.cacheService.setState(itemId, CacheState.STOPPED);
	    					changed = true;
	    				}
	    			}
	    			// This runs whether or not the cache holds the item.
	    			if (isPlaylistLoaded && isCurrentItem) {
	    				// Set the state of the current item.
	        			if (radio.audioService.isPlaying()) {
	        				// The state is written and changed is set on every pass while playing
	        				// or paused, even when the stored state already matched, so such a
	        				// pass always refreshes the list.
	        				if (radio.audioService.isStreaming()) {
	        					radio.cacheService.setState(itemId, CacheState.STREAMING);
	        					changed = true;
	        				} else {
	        					radio.cacheService.setState(itemId, CacheState.PLAYING);
	        					changed = true;
	        				}
	        			} else if (radio.audioService.isPaused()) {
	        				radio.cacheService.setState(itemId, CacheState.PAUSED);
	        				changed = true;
	        			}
	        		}
	        	}
	        } else {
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
    				if (radio.cacheService.hasItem(itemId)) {
    					CacheItem cacheItem = radio.cacheService.getItem(itemId);
    					if (cacheItem.isCompleted() && !(cacheOfflineTracks && radio.isCached(itemId))) {
    						radio.cacheService.setCompleted(itemId, false);
    						changed = true;
    					}
    				}
        		}
        	}
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a boxed boolean, so this cast holds.
        Boolean changed = (Boolean) result;
        // A cancelled task never refreshes the list, and a null adapter is skipped.
        if (!isCancelled() && changed) {
        	// The adapter is cast to BaseAdapter, so the list adapter must extend it or this
        	// throws ClassCastException.
        	BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        	if (adapter != null) {
        		adapter.notifyDataSetChanged();
        	}
        }
    }
}
