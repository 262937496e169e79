/*
 * Handles the end of a cache save started by startSave. SAVED, CANCELLED and ERROR broadcasts are
 * acted on only when their FILENAME extra equals service.savingFile. Each of the three outcomes
 * relays its AudioCache broadcast, clears saving and savingFile, and then starts loading
 * service.pendingFile if loadCache queued one, so a switch of cache file goes ahead whether the
 * save succeeded or not.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService)
    {
        super();
        service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String value = intent.getAction();
        if("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.SAVED".equals(value)) {
            // Save finished
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if(value != null && value.equals(service.savingFile))
            {
                service.broadcastSaved(value);
                service.saving = false;
                // savingFile is cleared before any pending load starts, so a later startSave for
                // the same file is no longer skipped as a duplicate.
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    // Example: with a.dat loaded, loadCache of b.dat sets pendingFile to b.dat and
                    // saves a.dat; the SAVED broadcast for a.dat arrives here and starts the load
                    // of b.dat.
                    service.startLoad(service.pendingFile);
                    // Cleared even when startLoad skipped the file because it was already loading,
                    // so the file is not started twice.
                    service.pendingFile = "";
                }
            }
        } else if("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.CANCELLED".equals(value)) {
            // Save cancelled
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if(value != null && value.equals(service.savingFile))
            {
                service.broadcastCancelled(value);
                service.saving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.ERROR".equals(value)) {
            value = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
            if(value != null && value.equals(service.savingFile))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
