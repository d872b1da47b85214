/*
 * Reconciles the cache service's entries with the radio's playlist off the UI thread, then
 * refreshes the list adapter if anything changed. doInBackground walks every playlist item whose
 * URI is in the cache and clears its downloaded flag when storage is unavailable or the file is no
 * longer cached. When the playback service is connected, it also starts queued downloads and sets
 * entry states from the service's current item. The Boolean result goes to onPostExecute, which
 * calls notifyDataSetChanged only when the result is true and the task was not cancelled.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute, because doInBackground dereferences it without a null check.
	 */
	Radio42404 radio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object o) {
		Boolean changed = (Boolean) o;
		if (!this.isCancelled()) {
			if (changed.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// With no cache service or no playlist, returns false and changes nothing.
		if (this.radio.audioCacheService != null && this.radio.playlist != null) {
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			AudioItem item;
			String key;
			if (this.radio.audioService != null) {
				// The service's current item is used only when the radio shows the same playlist
				// as the service. Otherwise AudioItem.empty() is compared against each item.
				boolean isServicePlaylist = this.radio.playlist
						.matches(this.radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (isServicePlaylist) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				int count = this.radio.playlist.size();
				int index = 0;

				while (index < count) {
					// Cancellation is checked once per item, so the task stops between items and
					// reports the changes made so far.
					if (this.isCancelled()) {
						return new Boolean(changed);
					}

					item = this.radio.playlist.getItem(index);
					if (item != null) {
						key = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (this.radio.audioCacheService.contains(key)) {
							CacheItem cacheItem = this.radio.audioCacheService
									.getItem(key);
							// Drop cached files that are no longer usable or referenced.
							if (cacheItem.isDownloaded() && (!storageAvailable || !this.radio
									.isCached(key))) {
								this.radio.audioCacheService.setDownloaded(key,
										false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							// A queued entry starts downloading only when storage is mounted and
							// the item is downloadable and not a live stream.
							if (storageMounted && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
									AudioCacheService cacheService = this.radio.audioCacheService;
									String url = item.getUri();
									cacheService.startDownload(url, false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A playing or streaming entry that is not the service's current
								// item is reset to STOPPED.
								if (!isServicePlaylist || !isCurrent) {
									this.radio.audioCacheService.setStatus(key,
											CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current item's entry is set to STREAMING or PLAYING while playing,
						// or PAUSED while paused. This runs even when contains(key) was false
						// above.
						if (isServicePlaylist && isCurrent) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(key,
											CacheState.STREAMING);
									changed = true;
								} else {
									this.radio.audioCacheService.setStatus(key,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(key,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}

					++index;
				}
			} else {
				// Without a playback service, only the downloaded-flag cleanup runs; no downloads
				// start and no states change.
				int count = this.radio.playlist.size();

				for (int index = 0; index < count; ++index) {
					if (this.isCancelled()) {
						return new Boolean(changed);
					}

					item = this.radio.playlist.getItem(index);
					if (item != null) {
						key = item.getUri();
						if (this.radio.audioCacheService.contains(key)) {
							CacheItem cacheItem = this.radio.audioCacheService
									.getItem(key);
							if (cacheItem.isDownloaded() && (!storageAvailable || !this.radio
									.isCached(key))) {
								this.radio.audioCacheService.setDownloaded(key,
										false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}
}
