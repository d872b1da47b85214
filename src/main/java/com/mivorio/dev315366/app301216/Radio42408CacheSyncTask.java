/*
 * Runs in the background to bring the cache service's per-item flags in line with storage and
 * playback. For each playlist item it clears the downloaded flag when the file is no longer found,
 * starts QUEUED downloads again, marks stale PLAYING or STREAMING entries STOPPED and records the
 * playing item's state. Without an audio service, only the downloaded flags are checked. The
 * returned flag says whether anything changed, and onPostExecute then refreshes the list adapter
 * on the UI thread.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio42408CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute. doInBackground and onPostExecute read the playlist, the services
     * and the adapter through it with no null check on the field itself.
     */
    Radio42408 radio;

    Radio42408CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is checked and the task returns false, so
        // the list is not refreshed.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            boolean externalAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalWriteable = FileUtils.isExternalStorageMounted();
            AudioItem audioItem;
            int i;
            AudioItem audioItem2;
            String path;
            if (this.radio.audioService != null) {
                // The playlist counts as active only when it matches the one the service holds.
                // Otherwise each item is compared with AudioItem.empty() instead of the service's
                // current item.
                boolean active = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                audioItem = active ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // Checking isCancelled on every pass lets cancel stop the scan part-way through.
                // Flags changed before that point stay changed.
                for (i = 0; i < count && !isCancelled(); i++) {
                    audioItem2 = this.radio.playlist.getItem(i);
                    if (audioItem2 != null) {
                        path = audioItem2.getUri();
                        boolean playingItem = audioItem2.isSameAs(audioItem);
                        if (this.radio.audioCacheService.contains(path)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(path);
                            // a cached entry whose file is no longer reachable is marked as not cached
                            if (cacheItem.isDownloaded() && !(externalAvailable && this.radio.isCached(path))) {
                                this.radio.audioCacheService.setDownloaded(path, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is queued for download again only when storage is
                            // writeable and the item is downloadable rather than a live stream.
                            if (externalWriteable && cacheState == CacheState.QUEUED) {
                                if (audioItem2.isDownloadable() && !audioItem2.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(audioItem2.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!active || !playingItem)) {
                                this.radio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs even when the cache service has no entry for this path. It sets
                        // changed on every run while the item plays or is paused, so the list is
                        // refreshed each time; a stopped service writes nothing here.
                        if (active && playingItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service, playback states are left as they are and only
                // stale downloaded flags are cleared.
                i = this.radio.playlist.size();
                for (int i2 = 0; i2 < i && !isCancelled(); i2++) {
                    audioItem2 = this.radio.playlist.getItem(i2);
                    if (audioItem2 != null) {
                        path = audioItem2.getUri();
                        if (this.radio.audioCacheService.contains(path) && this.radio.audioCacheService.getItem(path).isDownloaded() && !(externalAvailable && this.radio.isCached(path))) {
                            this.radio.audioCacheService.setDownloaded(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skips the refresh when the task was cancelled or nothing changed. A null adapter is also
        // tolerated.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing, so a cancelled run leaves the list as it was.
     */
    @Override
    protected final void onCancelled() {
    }
}
