/*
 * Callback for cache status changes, given the entry's URL and its new state.
 */
package com.mivorio.dev315366.app301216;

/**
 * Told by the cache map whenever an entry's status is set.
 */
public interface CacheListener {
	void onStatusChanged(String url, CacheState status);
}
