/*
 * Applies loader results to the owning AudioCacheService. A LOADED, CANCELLED or ERROR broadcast
 * is acted on only when its FILENAME extra equals service.loadingFile, so results for any other
 * file are ignored. Every accepted outcome relays an AudioCache broadcast and then clears loading
 * and loadingFile, which lets startLoad accept the same file again.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String value = intent.getAction();
        if("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.LOADED".equals(value)) {
            // Load finished
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            // loadedFile is set only here, so loadCache treats a file as loaded only after this
            // broadcast has arrived.
            if(value != null && value.equals(service.loadingFile))
            {
                service.loadedFile = value;
                // The loaded map replaces the whole in-memory cache and gets its own
                // CacheStateListener, like the map set in onCreate.
                AudioCacheMap cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev516441.app495156.extra.AUDIO_CACHE");
                service.cache = cacheMap;
                // If this file was also queued as pendingFile, the queued request is now
                // satisfied, so it is cleared and the saver receiver will not load it a second
                // time.
                if(value.equals(service.pendingFile))
                    service.pendingFile = "";
                service.cache.setListener(new CacheStateListener(service));
                service.broadcastLoaded(value);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.CANCELLED".equals(value)) {
            // Load cancelled
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if(value != null && value.equals(service.loadingFile))
            {
                service.broadcastCancelled(value);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.ERROR".equals(value) && (value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME")) != null && value.equals(service.loadingFile))
        {
            // Error loading
            service.broadcastError();
            service.loading = false;
            service.loadingFile = "";
        }
    }
}
