/*
 * Reconciles each playlist entry with the cache service off the UI thread. Entries whose files are
 * no longer local lose their downloaded mark, and queued entries start downloading. When a
 * playback service is present, entries left marked as playing are stopped and the current item
 * gets the service's live state. The background step returns whether any status changed. The
 * UI-thread step then refreshes the list adapter only in that case.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{
  /**
   * Must be assigned before execute(). doInBackground dereferences it without a null check.
   */
  Radio42406 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // Without a playlist or cache service, nothing is touched and the result is false.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
      int count = this.radio.playlist.size();
      // Storage state is read once per run, so a mount change during the loop is not seen until
      // the next run.
      boolean storageAvailable = FileUtils.isExternalStorageAvailable();
      boolean storageMounted = FileUtils.isExternalStorageMounted();
      // Without a playback service, only the downloaded-flag check below is done.
      if (this.radio.audioService != null)
      {
        // When the playlists differ, isCurrent is never used on its own: both later tests pair it
        // with samePlaylist. So what the empty placeholder matches does not matter.
        boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        AudioItem currentItem;
        if (samePlaylist) {
          currentItem = this.radio.audioService.getCurrentItem();
        }else {
          currentItem = AudioItem.empty();
        }
        // Cancellation is checked before each item, so a cancel stops the loop between entries,
        // not mid-entry.
        for (int index = 0;(index < count) && (!isCancelled()); index++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(index);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.radio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
              if (cacheItem.isDownloaded())
              {
                boolean inUse2 = false;
                // With storage unavailable, inUse2 stays false, so every downloaded entry is
                // marked not downloaded.
                if(storageAvailable) {
                  inUse2 = this.radio.isCachedLocally(url);
                }
                if (!inUse2)
                {
                  this.radio.audioCacheService.setDownloaded(url, false);
                  changed = true;
                }
              }

              CacheState cs = cacheItem.getState();
              // A QUEUED entry on unmounted storage falls into the else branch. It is neither
              // PLAYING nor STREAMING, so it is left unchanged.
              if ((storageMounted) && (cs == CacheState.QUEUED))
              {
                if (audioItem.isDownloadable())
                {
                  if (!audioItem.getTrackType().isLiveStream())
                  {
                    // Starting a download does not set changed, so it alone does not trigger an
                    // adapter refresh.
                    this.radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                  }
                }
              }
              else
              {
                if ((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING))
                {
                  // Example: the service plays item 2 of this playlist, and item 5 is still marked
                  // PLAYING; item 5 becomes STOPPED.
                  if ((!samePlaylist) || (!isCurrent))
                  {
                    this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
            }
            // This runs whether or not the cache contains the URL, so the current item's status is
            // always written.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else
              {
                // If the service is neither playing nor paused, the current entry's status is left
                // as it was.
                if (this.radio.audioService.isPaused())
                {
                  this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }

      }else {
        for (int index = 0;(index < count) && (!isCancelled()); index++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(index);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            if (this.radio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
              if (cacheItem.isDownloaded())
              {
                boolean conInUse = false;
                if(storageAvailable) {
                  conInUse = this.radio.isCachedLocally(url);
                }
                if (!conInUse)
                {
                  this.radio.audioCacheService.setDownloaded(url, false);
                  changed = true;
                }
              }
            }
          }
        }

      }

    }

    // Boxed so onPostExecute can unbox it.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // A cancelled run or a run with no changes leaves the list as drawn.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The cast throws ClassCastException if the list adapter is not a BaseAdapter.
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
