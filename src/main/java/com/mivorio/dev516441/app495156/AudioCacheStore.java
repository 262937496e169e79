/*
 * The contract through which cache entries are read and updated by remote uri. Setters take the
 * uri as key, and getPath, getTempPath and generatePath give the file locations a download uses.
 */
package com.mivorio.dev516441.app495156;

/**
 * The audio cache as AudioCacheService and AudioCacheMap offer it: per remote uri the local path,
 * the state, progress and status of the download, and whether the file is complete.
 */
public interface AudioCacheStore {
	CacheItem getItem(String uri);

	String getCacheFolder();

	void setListener(CacheListener listener);

	void setProgress(String uri, int progress);

	void setStatus(String uri, int status, CacheState state);

	void setState(String uri, CacheState state);

	void setPath(String uri, String path);

	void setCompleted(String uri, boolean completed);

	boolean hasItem(String uri);

	boolean isCached(String uri);

	CacheState getState(String uri);

	String getPath(String uri);

	String getTempPath(String uri);

	String generatePath(String uri);
}
