/*
 * Callback for a finished tag read.
 */
package com.mivorio.dev516441.app495156;

/**
 * Receives the tags AssetFetchTask or StreamFetchTask read, on the main thread. info is null when
 * the file could not be read.
 */
interface TrackInfoListener {

	void onInfoResult(TrackInfo info);
}
