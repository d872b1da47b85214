/*
 * Bridges cache status changes to the service's broadcasts for a cache map delivered by the
 * loader.
 */
package com.mivorio.dev315366.app301216;

/**
 * Broadcasts each status change of a cache map that the loader delivered, through the service
 * that the loader receiver belongs to.
 */
final class LoaderCacheListener implements CacheListener {
	private final AudioCacheService.AudioCacheLoaderReceiver receiver;
	
	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void onStatusChanged(String url, CacheState status) {
		AudioCacheService service = receiver.getService();
		// Changes that arrive when the service has no cache map are not broadcast.
		if (service.cache != null) {
			service.broadcastStatusChange(url, status);
		}
	}
}
