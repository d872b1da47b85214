/*
 * Cache status listener bound to one AudioCacheService. It forwards each url and state to
 * broadcastStatusChange, but drops changes while the service's cache field is null.
 */
package com.mivorio.dev315366.app301216;

/**
 * Broadcasts each status change of the service's own cache map.
 */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;
	
	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onStatusChanged(String url, CacheState status) {
		if (service.cache != null) {
			service.broadcastStatusChange(url, status);
		}
	}
}
