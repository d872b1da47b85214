/*
 * Implemented by AudioCacheMap, which creates an entry on the first setter call for a URL and
 * answers reads of an unknown URL with an empty item.
 */
package com.mivorio.dev315366.app301216;

/**
 * The audio cache as the service and its map offer it: one entry per URL with its download flag,
 * status, saved position and local path.
 */
public interface AudioCacheStore {
	void setListener(CacheListener listener);
	CacheItem getItem(String url);
	boolean contains(String url);
	void setDownloaded(String url, boolean downloaded);
	boolean isCached(String url);
	CacheState getStatus(String url);
	void setStatus(String url, CacheState status);
	void setProgress(String url, int progress);
	void setProgressStatus(String url, int progress, CacheState status);
	String getLocalPath(String url);
	void setLocalPath(String url, String path);
	String getFileName(String url);
	/**
	 * In the map, this joins getCacheDirPath and getFileName, so the same URL always maps to the
	 * same file.
	 */
	String makeLocalPath(String url);
	String getCacheDirPath();
}
