/*
 * Abstract AsyncTask base with two static helpers for subclasses that read tags with
 * MediaMetadataRetriever: one extracts artist, album and year, and the other releases the
 * retriever.
 */
package com.mivorio.dev516441.app495156;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the track-info fetches (HtmlFetchTask, AssetFetchTask, StreamFetchTask). The screens
 * keep the running one so that onDestroy can cancel it.
 */
abstract class MetadataTask<P, R> extends AsyncTask<P, Void, R> {

	/** Artist, album and year of a retriever whose data source is set. */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		// extractMetadata returns null for a missing key, so any TrackInfo field may be null.
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	static void release(MediaMetadataRetriever retriever) {
		// A failed release is swallowed, so callers can use this in a finally block without
		// further handling.
		try {
			retriever.release();
		}
		catch (IOException e) {
			// nothing more to free
		}
	}
}
