/*
 * Applies the result of a DeleteCacheTask to the service's cache map and broadcasts the outcome.
 */
package com.mivorio.dev315366.app301216;

/**
 * Ends a deletion of a cached file: the entry is reset and DELETED is broadcast, or ERROR when
 * the file could not be deleted.
 */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String url;
	private final String path;
	
	DeleteCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}
	
	void onDeleted(boolean deleted) {
		// With no cache map on the service, the result is dropped and nothing is broadcast.
		if (service.cache == null) {
			return;
		}
		if (deleted) {
			service.cache.setDownloaded(url, false);
			// The entry goes back to READY with its downloaded flag cleared, so it can be
			// downloaded again.
			service.cache.setStatus(url, CacheState.READY);
			service.broadcastDeleted(url, path);
		}
		else {
			service.broadcastErrorMessage(url, service.getString(R.string.unable_to_delete_file));
		}
	}
}
