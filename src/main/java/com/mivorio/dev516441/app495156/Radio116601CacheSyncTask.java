/*
 * AsyncTask whose doInBackground scans Radio116601's playlist against the audio cache service. It
 * clears stale completed flags, starts downloads for queued entries and aligns play states with
 * the audio service. The Boolean result says whether any entry was rewritten, and onPostExecute
 * uses it to decide on notifyDataSetChanged. The creator assigns the radio field before execute,
 * and doInBackground reads it unconditionally.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entry states in line with the current playback state.
final class Radio116601CacheSyncTask extends AsyncTask {

  protected final Object doInBackground(Object aobj[])
  {
    // Stays false on the early-out path. On the no-player path it turns true only when a completed
    // flag is cleared. The player path copies flag4 into it after the loop.
    boolean flag = false;
    // Without both a playlist and a cache service, nothing is synced and the result is false.
    if(radio.playlist == null || radio.audioCacheService == null)
    {
      if(radio.playlist != null)
      {
        AudioCacheService audiocacheservice = radio.audioCacheService;
      }
    } else
    {
      // Both settings are read once per run, so changes during the run are not seen.
      boolean flag1 = CacheSettings.isKeepCached();
      boolean flag2 = CacheSettings.isStorageAvailable();
      if(radio.audioService != null)
      {
        // An entry can be the current item only when the player holds this same playlist;
        // otherwise an empty item stands in.
        boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem audioitem1 = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int i = radio.playlist.size();
        int j = 0;
        // flag4 gathers changes on the player path. It is set by setCompleted and every setState
        // below, but not by download.
        boolean flag4 = false;
        // Stops early if cancelled; changes already made stay.
        do
        {
          if(j >= i)
            break;
          if(isCancelled())
            break;
          AudioItem audioitem2 = radio.playlist.getItem(j);
          if(audioitem2 != null)
          {
            String s = audioitem2.getUri();
            boolean flag5 = AudioItem.isSame(audioitem2, audioitem1);
            if(radio.audioCacheService.hasItem(s))
            {
              CacheItem cacheitem = radio.audioCacheService.getItem(s);
              // A completed entry is unmarked when storage is unreadable or its cached file is gone.
              if(cacheitem.isCompleted() && (!flag1 || !radio.isCached(s)))
              {
                radio.audioCacheService.setCompleted(s, false);
                flag4 = true;
              }
              CacheState state = cacheitem.getState();
              // With storage available, a queued entry downloads only if it is downloadable and not
              // live. Otherwise a PLAYING or STREAMING entry that is not the current item becomes
              // STOPPED.
              if(flag2 && state == CacheState.QUEUED)
              {
                if(audioitem2.isCacheable() && !audioitem2.getType().isLiveStream())
                  radio.audioCacheService.download(audioitem2.getUri(), false, false);
              } else
              if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!flag3 || !flag5))
              {
                radio.audioCacheService.setState(s, CacheState.STOPPED);
                flag4 = true;
              }
            }
            // The current item takes STREAMING, PLAYING or PAUSED from the player, even when its
            // URL is not cached.
            if(flag3 && flag5)
              if(radio.audioService.isPlaying())
              {
                if(radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setState(s, CacheState.STREAMING);
                  // This is set on every run while playing, even if the state was already the
                  // same, so each scan during playback triggers a redraw.
                  flag4 = true;
                } else
                {
                  radio.audioCacheService.setState(s, CacheState.PLAYING);
                  flag4 = true;
                }
              } else
              if(radio.audioService.isPaused())
              {
                // Only reached when the service is not playing. A service that is neither playing
                // nor paused leaves the current entry untouched.
                radio.audioCacheService.setState(s, CacheState.PAUSED);
                flag4 = true;
              }
          }
          j++;
        } while(true);
        flag = flag4;
      } else
      {
        // Without a player, only the completed flags are rechecked; states stay as they are.
        int k = radio.playlist.size();
        int l = 0;
        do
        {
          if(l >= k)
            break;
          if(isCancelled())
            break;
          AudioItem audioitem3 = radio.playlist.getItem(l);
          if(audioitem3 != null)
          {
            String s1 = audioitem3.getUri();
            // Same completed-flag rule as the player path, written straight into flag since this
            // path keeps no separate counter.
            if(radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isCompleted() && (!flag1 || !radio.isCached(s1)))
            {
              radio.audioCacheService.setCompleted(s1, false);
              flag = true;
            }
          }
          l++;
        } while(true);
      }
    }
    // true tells onPostExecute that at least one entry changed.
    return new Boolean(flag);
  }

  /**
   * Empty: a cancel keeps whatever the scan already wrote.
   */
  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object obj)
  {
    Boolean boolean1 = (Boolean)obj;
    // A cancelled task never refreshes the list.
    if(!isCancelled())
    {
      if(boolean1.booleanValue())
      {
        // notifyDataSetChanged is declared on BaseAdapter, hence the cast. A missing adapter skips
        // the redraw.
        BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
        if(baseadapter != null)
          baseadapter.notifyDataSetChanged();
      }
    }
  }

  Radio116601 radio;
}
