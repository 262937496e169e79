/*
 * An IntentService that persists the map from an AUDIO_CACHE extra to a private file on its worker
 * thread and reports by broadcast. AudioCacheLoader reads the same file back under the same
 * FILENAME. Only the HashMap is written, not the AudioCacheMap around it.
 */
package com.mivorio.dev516441.app495156;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's files and broadcasts SAVED, or ERROR when the
 * file cannot be written; both carry FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.FILENAME");
		final Intent result = new Intent("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.SAVED");
		try {
			// MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
			final ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				// The AUDIO_CACHE extra is required; it is cast and dereferenced directly.
				out.writeObject(((AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev516441.app495156.extra.AUDIO_CACHE")).items);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Only the action changes, and FILENAME is still attached below.
			result.setAction("com.mivorio.dev516441.app495156.AudioCacheSaver.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev516441.app495156.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
