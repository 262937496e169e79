/*
 * Reads Environment anew on each call, so the answers follow storage being mounted or removed
 * while the app runs.
 */
package com.mivorio.dev516441.app495156;

import android.os.Environment;

/**
 * Storage checks of the audio cache. There is no cache preference, so both follow the state of the
 * external storage that holds the cache folder.
 */
public class CacheSettings {
	/** True while external storage is mounted writable, so files may be downloaded and deleted. */
	static boolean isStorageAvailable() {
		// MEDIA_MOUNTED means read-write, so read-only storage answers false here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True while cached files can still be found: storage is mounted, writable or read-only. */
	static boolean isKeepCached() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
