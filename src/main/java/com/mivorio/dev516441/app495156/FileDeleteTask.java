/*
 * A background delete for AudioCacheService. The path is given both to the constructor and to
 * execute: only execute's argument is deleted, while the field goes out with the DELETED
 * broadcast.
 */
package com.mivorio.dev516441.app495156;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread. Once it is gone the entry is kept but marked
 * incomplete and READY, and the service broadcasts DELETED.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileDeleteTask(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		// When delete returns false, because the file is missing or cannot be removed, the entry
		// is left as it was and nothing is broadcast.
		if (deleted) {
			service.setCompleted(uri, false);
			service.setState(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
	}
}
