package com.mivorio.dev315366.app301216;

/**
 * One entry of the audio cache. The map owns the entries and changes them under its lock.
 */
public class CacheItem {
	/**
	 * The one shared empty instance; it has state NONE, is not downloaded, has progress 0 and an
	 * empty local path.
	 */
	private static final CacheItem EMPTY = new CacheItem();
	
	boolean downloaded;
	CacheState state = CacheState.NONE;
	/** The saved playback position. */
	int progress;
	/**
	 * Empty, not null, until a file has been stored for the entry.
	 */
	String localPath = "";
	
	/**
	 * The shared entry returned for unknown URLs. It is never stored, so it stays empty.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	
	public CacheState getState() {
		return state;
	}
}
