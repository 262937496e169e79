/*
 * Turns FileDownloader broadcasts into cache updates, keyed by the FROM_URI extra; a missing or
 * empty uri, or one the cache has no item for, is ignored. DOWNLOADING and DOWNLOADED set the
 * entry's state and relay AudioCache broadcasts with the TO_PATH extra. CANCELLED only sets the
 * state, and ERROR sets the state and relays an error.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String value = intent.getAction();
        if("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADING".equals(value)) {
            // Download started
            String uri = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.hasItem(uri))
            {
                String path = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.TO_PATH");
                service.cache.setState(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, path);
            }
        }
        // This starts a new if chain rather than an else branch, so a DOWNLOADING action also runs
        // through it, matches none of its actions and leaves at the return below.
        if("com.mivorio.dev516441.app495156.FileDownloader.broadcast.DOWNLOADED".equals(value)) {
            // Download finished
            String uri = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.hasItem(uri))
            {
                String path = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.TO_PATH");
                // A finished download is marked completed as well as DOWNLOADED; deleteItem clears
                // the same flag when the file is gone.
                service.cache.setCompleted(uri, true);
                service.cache.setState(uri, CacheState.DOWNLOADED);
                // AUTOPLAY defaults to false when absent and is relayed unchanged.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, path, autoPlay);
            }
        } else if ("com.mivorio.dev516441.app495156.FileDownloader.broadcast.CANCELLED".equals(value)) {
            // Download cancelled on request
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
            if(value != null && value.length() > 0 && service.cache.hasItem(value))
                service.cache.setState(value, CacheState.CANCELLED);
        } else if (!"com.mivorio.dev516441.app495156.FileDownloader.broadcast.ERROR".equals(value)) {
            return;
        }
        else {
            // Download failed
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FROM_URI");
            if(value != null && value.length() > 0 && service.cache.hasItem(value))
            {
                service.cache.setState(value, CacheState.ERROR);
                value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
                // A non-empty message goes out through broadcastFileError, which puts it in the
                // FILE extra of the ERROR broadcast; otherwise broadcastError sends the same
                // action with an empty FILE.
                if(value != null && value.length() > 0)
                    service.broadcastFileError(value);
                else
                    service.broadcastError();
            }
        }
    }
}
