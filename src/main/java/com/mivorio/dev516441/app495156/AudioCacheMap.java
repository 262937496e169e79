/*
 * Implements AudioCacheStore over one HashMap keyed by remote uri. Readers go through getItem,
 * which never inserts. Setters go through entry, which inserts first, so hasItem turns true only
 * after a set. Only setState and setStatus notify the listener. Parcelling writes the whole
 * HashMap as one Serializable, which is how the map moves to AudioCacheSaver and back from
 * AudioCacheLoader.
 */
package com.mivorio.dev516441.app495156;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache in memory: remote uri -> CacheItem. It travels as a Parcelable to AudioCacheSaver
 * and back from AudioCacheLoader, which keep its entries serialized in the app's files; the
 * listener stays behind. Setters create a missing entry; a uri without entry answers an empty item, NONE and "".
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** Written and read as a whole by AudioCacheSaver and AudioCacheLoader. */
	HashMap<String, CacheItem> items = new HashMap<>();
	private CacheListener listener;

	/**
	 * Every setter goes through here. A uri seen for the first time gets a new CacheItem in its
	 * initial state before the field is written.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String uri) {
		final CacheItem item = items.get(uri);
		// No entry is created, so looking up an unknown uri leaves hasItem false.
		return (item == null) ? CacheItem.empty() : item;
	}

	/** Cached files live on external storage, since the map has no Context. */
	@Override
	public String getCacheFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev516441.app495156/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String uri, int progress) {
		entry(uri).progress = progress;
	}

	@Override
	public void setStatus(String uri, int status, CacheState state) {
		// Status and state change together, and the listener hears of it through setState.
		entry(uri).status = status;
		setState(uri, state);
	}

	@Override
	public void setState(String uri, CacheState state) {
		// The state is stored before the listener runs, so a listener that calls getState sees the
		// new value.
		entry(uri).state = state;
		if (listener != null)
			listener.onStateChanged(uri, state);
	}

	@Override
	public void setPath(String uri, String path) {
		entry(uri).path = path;
	}

	@Override
	public void setCompleted(String uri, boolean completed) {
		entry(uri).completed = completed;
	}

	@Override
	public boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(String uri) {
		// False for an unknown uri, since the shared empty item is not completed.
		return getItem(uri).isCompleted();
	}

	@Override
	public CacheState getState(String uri) {
		return getItem(uri).getState();
	}

	@Override
	public String getPath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getTempPath(String uri) {
		// The temporary file sits beside the final one. FileDownloader writes its partial data
		// under the same ".tmp" suffix.
		return getPath(uri) + ".tmp";
	}

	/** One file per uri in the cache folder, keeping the name (and so the type) of the remote file. */
	@Override
	public String generatePath(String uri) {
		// For a uri ending in /show.mp3 the name is the hex hashCode of the full uri, an
		// underscore, then show.mp3. The hash keeps apart uris that share a last segment. A uri
		// with no slash keeps the whole uri after the underscore, and one ending in a slash keeps
		// nothing after it.
		return getCacheFolder() + "/" + Integer.toHexString(uri.hashCode()) + "_" + uri.substring(uri.lastIndexOf('/') + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the entries cross the parcel; the listener stays out. An unparcelled map notifies
		// no one until setListener is called on it.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@SuppressWarnings("unchecked")
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			final AudioCacheMap map = new AudioCacheMap();
			// The unchecked cast relies on the parcel holding exactly what writeToParcel wrote.
			map.items = (HashMap<String, CacheItem>) source.readSerializable();
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
