/*
 * Brings the cache service's per-track records in line with the current playlist on a background
 * thread, then asks the list adapter to redraw if any record changed. doInBackground walks every
 * playlist item and clears the downloaded flag of entries whose file is gone or whose storage is
 * unavailable. It also hands queued downloads back to the cache service. When an audio service is
 * present, it rewrites playing, streaming and paused statuses from the service's current item. The
 * boolean it returns reaches onPostExecute, which redraws only if the task was not cancelled. The
 * radio field is read without a null check, so it has to be set before execute runs.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    Radio42405 radio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean refreshUI;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean sdcardAvailable = FileUtils.isExternalStorageAvailable();
            boolean sdcardMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // The service's current item only counts when its playlist matches this one;
                // otherwise every item is compared against an empty item instead.
                boolean isSameList = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioItem = isSameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                refreshUI = false;
                // Checking isCancelled on each pass lets cancel stop the walk between items, and
                // null items are skipped without touching any record.
                for (int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean isCurrentItem = item.isSameAs(audioItem);
                        if (radio.audioCacheService.contains(itemId)) {
                            CacheItem cachedInfo = radio.audioCacheService.getItem(itemId);
                            // Drop the cached flag when the cached file can no longer be used
                            if (cachedInfo.isDownloaded()
                                    && (!sdcardAvailable || !Radio42405.isCachedFile(radio, itemId))) {
                                radio.audioCacheService.setDownloaded(itemId, false);
                                refreshUI = true;
                            }
                            CacheState cachedState = cachedInfo.getState();
                            // QUEUED entries go back to the cache service only while storage is
                            // mounted. Live streams and non-downloadable items stay queued.
                            if (sdcardMounted && cachedState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cachedState == CacheState.PLAYING || cachedState == CacheState.STREAMING)
                                    && (!isSameList || !isCurrentItem)) {
                                // A record still marked playing or streaming that is not the
                                // service's current item in this playlist is set to STOPPED, so an
                                // older item does not keep an active status.
                                radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                refreshUI = true;
                            }
                        }
                        // The current item then takes its status from the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused, otherwise it stays as set
                        // above; this runs even when the item has no cache record.
                        if (isSameList && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    refreshUI = true;
                                } else {
                                    radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    refreshUI = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the downloaded-flag check runs, and statuses are
                // left as they are.
                int count = radio.playlist.size();
                refreshUI = false;
                for (int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String itemId = item.getUri();
                        if (radio.audioCacheService.contains(itemId)
                                && radio.audioCacheService.getItem(itemId).isDownloaded()
                                && (!sdcardAvailable || !Radio42405.isCachedFile(radio, itemId))) {
                            radio.audioCacheService.setDownloaded(itemId, false);
                            refreshUI = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService audiocacheservice3 = radio.audioCacheService;
            }
            // With no playlist or no cache service nothing is checked, and false means the adapter
            // is not redrawn.
            refreshUI = false;
        }
        return new Boolean(refreshUI);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean refreshUI = (Boolean) result;
        // The cancel state is checked again here, so a cancelled task never redraws even if it
        // returned true.
        if (!isCancelled() && refreshUI.booleanValue()) {
            // The adapter is cast to BaseAdapter because that is where notifyDataSetChanged is
            // declared.
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
