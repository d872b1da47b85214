/*
 * Walks the radio screen's playlist off the main thread and updates each track's entry in the
 * cache service. It clears downloaded flags whose files are gone, starts queued downloads, stops
 * stale playing states and mirrors the service's current track. onPostExecute then refreshes the
 * list if anything changed and the task was not cancelled.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache service's entries with the playlist and the playback
 * state. A true result asks the UI thread to refresh the list adapter.
 */
final class PlaylistLoadTask extends AsyncTask {

	/**
	 * Must be set before execute, because doInBackground dereferences it.
	 */
	Radio42414 radio;

	@Override
	protected final void onPostExecute(Object o) {
		// A cancelled task never refreshes the adapter.
		if (!this.isCancelled() && ((Boolean) o).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// The three references are read once, so a field replaced on the screen during the pass
		// does not affect it.
		AudioCacheService cache = this.radio.cacheService;
		AudioService service = this.radio.audioService;
		Playlist playlist = this.radio.playlist;
		// Without both a cache service and a playlist, the result is false.
		if (cache == null || playlist == null) {
			return Boolean.FALSE;
		}
		boolean storageAvailable = FileUtils.isExternalStorageAvailable();
		boolean storageMounted = FileUtils.isExternalStorageMounted();
		// The current track is tracked only when the service plays this same station's list.
		boolean servicePlaylist = service != null && playlist.matches(service.getPlaylist());
		AudioItem currentItem = servicePlaylist ? service.getCurrentItem() : AudioItem.empty();
		// Cancellation is checked before each item, and the changes made so far are reported.
		for (int index = 0; index < playlist.size() && !this.isCancelled(); index++) {
			AudioItem item = playlist.getItem(index);
			if (item == null) {
				continue;
			}
			String key = item.getUri();
			boolean current = servicePlaylist && item.isSameAs(currentItem);
			if (cache.contains(key)) {
				CacheItem cacheItem = cache.getItem(key);
				// Drop cached files that are no longer usable or present.
				if (cacheItem.isDownloaded() && (!storageAvailable || !this.radio.isCached(key))) {
					cache.setDownloaded(key, false);
					changed = true;
				}
				CacheState state = cacheItem.getState();
				// Queued entries are started only while external storage is mounted and a service
				// is bound; a started download does not count as a change.
				if (service != null && storageMounted && state == CacheState.QUEUED) {
					// A queued entry starts downloading when the item is downloadable and not live.
					if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
						cache.startDownload(key, false, false);
					}
				} else if (service != null && !current
						&& (state == CacheState.PLAYING || state == CacheState.STREAMING)) {
					cache.setStatus(key, CacheState.STOPPED);
					changed = true;
				}
			}
			// The current item's status follows the service: streaming, playing or paused.
			if (current && service.isPlaying()) {
				cache.setStatus(key, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
				changed = true;
			} else if (current && service.isPaused()) {
				cache.setStatus(key, CacheState.PAUSED);
				changed = true;
			}
		}
		// The result is also false when the task is cancelled before any change, and onPostExecute
		// ignores the value once cancelled.
		return Boolean.valueOf(changed);
	}
}
