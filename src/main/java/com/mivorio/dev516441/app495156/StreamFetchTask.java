/*
 * Background task that reads one audio file's tags through MediaMetadataRetriever. It gives the
 * resulting TrackInfo to the listener in onPostExecute.
 */
package com.mivorio.dev516441.app495156;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads artist, album and year of an audio file given by URI (http(s) address or local path; not
 * a live stream) and hands them to the listener on the main thread, null when unreadable. A
 * cancelled task delivers nothing.
 */
final class StreamFetchTask extends MetadataTask<String, TrackInfo> {

	private final TrackInfoListener listener;

	StreamFetchTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		String uri = uris[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Network addresses use the overload that takes a header map, here empty. Anything
			// else is passed on as a local path.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			}
			else {
				retriever.setDataSource(uri);
			}
			return readTags(retriever);
		}
		catch (RuntimeException e) {
			return null;
		}
		finally {
			// The retriever is released on every path, including after a failure.
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onInfoResult(info);
	}
}
