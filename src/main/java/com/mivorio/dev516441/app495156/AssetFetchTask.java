/*
 * A background reader of one asset's tags. doInBackground opens a MediaMetadataRetriever on the
 * descriptor's slice of the file, and onPostExecute passes the result, or null, to the listener.
 */
package com.mivorio.dev516441.app495156;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads artist, album and year of a bundled asset file and hands them to the listener on the
 * main thread (null when the file has no readable tags). A cancelled task delivers nothing.
 */
final class AssetFetchTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {

	private final TrackInfoListener listener;

	AssetFetchTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		// Only the first descriptor is read. The task owns it and closes it on every path.
		AssetFileDescriptor afd = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The offset and length pick out the asset inside the larger file that holds it.
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return readTags(retriever);
		}
		catch (RuntimeException e) {
			// A file the retriever cannot parse yields null instead of failing the task.
			return null;
		}
		finally {
			release(retriever);
			try {
				afd.close();
			}
			catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onInfoResult(info);
	}
}
