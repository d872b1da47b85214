/*
 * AsyncTask that walks the radio's playlist on a worker thread and brings each cache entry in line
 * with the storage and playback state. It clears downloaded flags for files that are gone and
 * restarts queued downloads on mounted storage. It stops stale playing entries and mirrors the
 * current item's state from the playback service. A true result makes onPostExecute refresh the
 * list adapter.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the audio cache entries with the playlist and the playback
 * state. A true result asks the UI thread to redraw the rows; a cancelled task never does.
 */
final class ExpandTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Source of the services, the playlist and the list adapter; its fields are read once at the
     * start of each run.
     */
    final Radio42413 radio;

    ExpandTask(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        AudioCacheService cacheService = radio.audioCacheService;
        Playlist playlist = radio.playlist;
        // Without both a cache service and a playlist, the result is false.
        if ((cacheService == null) || (playlist == null)) {
            return Boolean.FALSE;
        }
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageMounted = FileUtils.isExternalStorageMounted();
        AudioService audioService = radio.audioService;
        // The current item only counts when the playback service is playing this very playlist;
        // otherwise no item is treated as current.
        boolean isServicePlaylist = (audioService != null) && playlist.matches(audioService.getPlaylist());
        // An empty item stands in for the current one when the playlists differ, so isSameAs is
        // always called on a real object.
        AudioItem currentItem = isServicePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
        // Cancellation is checked before each item, and the changes made so far are reported.
        for (int index = 0; (index < playlist.size()) && !isCancelled(); index++) {
            AudioItem item = playlist.getItem(index);
            if (item == null) {
                continue;
            }
            String key = item.getUri();
            boolean isCurrent = isServicePlaylist && item.isSameAs(currentItem);
            // Only entries that already exist are reconciled; uncached items can still take a play
            // state below.
            if (cacheService.contains(key)) {
                CacheItem cacheItem = cacheService.getItem(key);
                // Drop cached files that are no longer usable or present.
                if (cacheItem.isDownloaded() && (!storageAvailable || !radio.isCached(key))) {
                    cacheService.setDownloaded(key, false);
                    changed = true;
                }
                // Queued entries and play states are only looked at with a bound playback service.
                CacheState state = cacheItem.getState();
                if (audioService != null) {
                    if (storageMounted && (state == CacheState.QUEUED)) {
                        if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            // A queued entry starts its download only if the item is downloadable
                            // and not a live stream. Starting a download does not set changed.
                            cacheService.startDownload(key, false, false);
                        }
                    } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !isCurrent) {
                        cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            // The current item's status follows the service: streaming, playing or paused.
            if (isCurrent && audioService.isPlaying()) {
                cacheService.setStatus(key, audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            } else if (isCurrent && audioService.isPaused()) {
                cacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A task cancelled after its work finished still does not refresh the list.
        if (!isCancelled() && changed.booleanValue()) {
            // The list adapter is cast to BaseAdapter, so the radio's adapter must extend it.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
