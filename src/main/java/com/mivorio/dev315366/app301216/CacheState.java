/*
 * Lifecycle of a cached audio entry, from no entry through download steps to playback states.
 */
package com.mivorio.dev315366.app301216;

/**
 * The status of a cache entry. Its name is broadcast and stored, so the names are fixed.
 */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, STOPPED, STREAMING, PLAYING, PAUSED
}
