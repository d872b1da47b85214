/*
 * Background task that brings the cache service's entries in line with a Radio42412 activity's
 * playlist. For every playlist item with a cache entry, it drops the downloaded flag when
 * Radio42412.isTrackCached no longer finds the file, and it starts queued downloads. When an audio
 * service is bound, it also sets play states so that only the service's current item, and only
 * within this same playlist, shows as playing, streaming or paused. The returned flag says whether
 * any entry changed; onPostExecute redraws the list only then.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheRefreshTask extends AsyncTask<Object, Void, Object>
{
    /**
     * Must be assigned before execute, because doInBackground uses it without a null check and
     * reads activity fields off the UI thread.
     */
    Radio42412 radio;

    @Override
    protected final Object doInBackground(final Object[] args)
    {
        boolean modified = false;

        // If either the playlist or the cache service is missing, the task inspects nothing and
        // returns false.
        if (radio.playlist == null || radio.cacheService == null)
        {
            if (radio.playlist != null)
            {
                final AudioCacheService cacheService = radio.cacheService;
            }
        }
        else
        {
            // The first flag controls whether downloaded entries may keep their flag; the second
            // controls whether queued downloads may start.
            final boolean mediaMounted = FileUtils.isExternalStorageAvailable();
            final boolean mediaWritable = FileUtils.isExternalStorageMounted();
            boolean isSamePlaylist = false;

            // Play states are reconciled only in this branch. The else branch handles downloaded
            // flags alone.
            if (radio.audioService != null)
            {
                isSamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service plays a different playlist, isSamePlaylist is false, so below
                // every playing or streaming entry is stopped and none is given a new state.
                final AudioItem playingItem = isSamePlaylist
                                                            ? radio.audioService.getCurrentItem()
                                                            : AudioItem.empty();

                final int size = radio.playlist.size();

                // isCancelled is polled before each item, so cancelling ends the scan between
                // items.
                for (int idx = 0; idx < size && !isCancelled(); ++idx)
                {
                    final AudioItem audioItem = radio.playlist.getItem(idx);
                    // Null entries in the playlist are skipped.
                    if (audioItem == null)
                    {}
                    else
                    {
                        final String itemKey = audioItem.getUri();

                        final boolean matches = audioItem.isSameAs(playingItem);

                        if (radio.cacheService.contains(itemKey))
                        {
                            final CacheItem cacheItem = radio.cacheService.getItem(itemKey);

                            if (cacheItem.isDownloaded())
                            {
                                // An unmounted medium makes every complete entry lose its
                                // downloaded flag, because isTrackCached is not consulted then.
                                final boolean protectedFile = mediaMounted
                                        && Radio42412.isTrackCached(radio, itemKey);
                                if (!protectedFile)
                                {
                                    radio.cacheService.setDownloaded(itemKey, false);
                                    modified = true;
                                }
                            }

                            final CacheState cacheState = cacheItem.getState();
                            // Since this is an else-if, a QUEUED entry on unwritable storage
                            // matches neither test and stays queued.
                            if (mediaWritable && cacheState == CacheState.QUEUED)
                            {
                                // A queued entry starts downloading only when the medium is
                                // writable and the item is downloadable and no live stream.
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                                {
                                    // This call leaves modified unchanged, so a started download
                                    // alone does not redraw the list.
                                    radio.cacheService.startDownload(audioItem.getUri(), false,
                                                                          false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING)
                            {
                                // A playing or streaming entry is set to STOPPED unless it is the
                                // service's current item of this playlist.
                                if (!isSamePlaylist || !matches)
                                {
                                    radio.cacheService.setStatus(itemKey, CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }

                        // Applies even when the item has no cache entry. Streaming outranks
                        // playing, and a paused service yields PAUSED. For instance, a current
                        // item still stored as STREAMING while the service is paused is not
                        // stopped above and becomes PAUSED here.
                        if (isSamePlaylist && matches)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(itemKey, CacheState.STREAMING);
                                    modified = true;
                                }
                                else
                                {
                                    radio.cacheService.setStatus(itemKey, CacheState.PLAYING);
                                    modified = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(itemKey, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }

            }
            else
            {
                // No audio service is bound here, so stored play states are kept and only
                // downloaded flags are checked.
                final int size = radio.playlist.size();

                for (int idx = 0; idx < size && !isCancelled(); ++idx)
                {
                    final AudioItem audioItem = radio.playlist.getItem(idx);
                    if (audioItem == null)
                    {}
                    else
                    {
                        final String key = audioItem.getUri();
                        if (radio.cacheService.contains(key))
                        {
                            final CacheItem cacheItem = radio.cacheService.getItem(key);
                            if (cacheItem.isDownloaded())
                            {
                                final boolean protectedFile = mediaMounted
                                        && Radio42412.isTrackCached(radio, key);
                                if (!protectedFile)
                                {
                                    radio.cacheService.setDownloaded(key, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Empty, so a cancelled run never redraws the list even if it had already changed entries.
     */
    @Override
    protected final void onCancelled()
    {

    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        final Boolean modified = (Boolean) result;
        // The result is the Boolean from doInBackground, unboxed here; cancelled runs are skipped.
        if (!isCancelled() && modified)
        {
            final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
