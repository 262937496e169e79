/*
 * An IntentService that restores one cache map on its worker thread, one request at a time, and
 * answers by broadcast. The reply always carries a map, which stays empty when the file is missing
 * or fails to read. Receivers can therefore read AUDIO_CACHE whichever action arrives.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map saved as FILENAME in the app's files and broadcasts LOADED with it as
 * AUDIO_CACHE (an empty map when no such file was saved yet), or ERROR; both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
		final Intent result = new Intent("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.LOADED");
		final AudioCacheMap map = new AudioCacheMap();
		try {
			// The finally block below closes the stream even when readObject throws.
			final ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
			try {
				map.items = (HashMap<String, CacheItem>) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing was saved under this name yet: the empty map is loaded.
		} catch (IOException | ClassNotFoundException e) {
			// Only the action changes; the still-empty map is attached below as usual.
			result.setAction("com.mivorio.dev516441.app495156.AudioCacheLoader.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// FILENAME is echoed so a receiver can tell which saved map the reply belongs to.
		result.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filename);
		result.putExtra("com.mivorio.dev516441.app495156.extra.AUDIO_CACHE", map);
		sendBroadcast(result);
	}
}
