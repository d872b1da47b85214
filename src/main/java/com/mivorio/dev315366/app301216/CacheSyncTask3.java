/*
 * Reconciles each playlist item's cache entry with storage and playback state on a background
 * thread, then refreshes the list if anything changed. doInBackground reads the activity's
 * playlist, audioCacheService and audioService fields. With a player bound it clears stale
 * downloaded flags, starts queued downloads, stops stale PLAYING or STREAMING entries and marks
 * the current item; without one it only clears downloaded flags. onPostExecute runs on the UI
 * thread and asks the list adapter to redraw only when the task was not cancelled and reported a
 * change.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Void, Void, Boolean>
{
  /**
   * Must be set before execute, since every step dereferences it without a null check.
   */
  Radio42410 activity;

  @Override
  protected final Boolean doInBackground(Void[] params)
  {
    boolean changed = false;
    // Without both a playlist and a cache service there is nothing to reconcile, so the task
    // reports no change.
    if ((CacheSyncTask3.this.activity.playlist == null) || (CacheSyncTask3.this.activity.audioCacheService == null))
      return Boolean.valueOf(changed);
    // Storage state is read once up front, so every item in this pass is judged against the same
    // snapshot.
    boolean storageAvailable = FileUtils.isExternalStorageAvailable();
    boolean storageMounted = FileUtils.isExternalStorageMounted();
    if (CacheSyncTask3.this.activity.audioService != null)
    {
      // When the service holds a different playlist, no item here can be current, so currentItem
      // falls back to AudioItem.empty().
      boolean serviceMatchesPlaylist = CacheSyncTask3.this.activity.playlist.matches(CacheSyncTask3.this.activity.audioService.getPlaylist());
      AudioItem currentItem;
      if (serviceMatchesPlaylist)
        currentItem = CacheSyncTask3.this.activity.audioService.getCurrentItem();
      else
        currentItem = AudioItem.empty();
        
      int itemCount = CacheSyncTask3.this.activity.playlist.size();
      // isCancelled is checked before each item, so a cancel stops the loop between items while
      // changes already made stay.
      for (int index = 0; (index < itemCount) && (!isCancelled()); index++)
      {
        AudioItem playlistItem = CacheSyncTask3.this.activity.playlist.getItem(index);
        if (playlistItem != null)
        {
          String virtualPath = playlistItem.getUri();
          boolean isCurrentItem;
          if (playlistItem.isSameAs(currentItem))
            isCurrentItem = true;
          else
            isCurrentItem = false;
          if (CacheSyncTask3.this.activity.audioCacheService.contains(virtualPath))
          {
            CacheItem cacheItem = CacheSyncTask3.this.activity.audioCacheService.getItem(virtualPath);
            // A downloaded flag stays only while storage is available and the file is cached.
            if ((cacheItem.isDownloaded()) && ((!storageAvailable) || (!Radio42410.isCached(CacheSyncTask3.this.activity, virtualPath))))
            {
              CacheSyncTask3.this.activity.audioCacheService.setDownloaded(virtualPath, false);
              changed = true;
            }
            // An entry left PLAYING or STREAMING is reset to STOPPED unless it is the service's
            // current item on this same playlist; e.g. after the player moves from item 2 to item
            // 3, item 2 is stopped here and item 3 is set below.
            CacheState state = cacheItem.getState();
            // Queued entries start downloading only with storage mounted, and only for
            // downloadable items that are not live streams.
            if ((storageMounted) && (state == CacheState.QUEUED))
            {
              if ((playlistItem.isDownloadable()) && (!playlistItem.getTrackType().isLiveStream()))
                CacheSyncTask3.this.activity.audioCacheService.startDownload(playlistItem.getUri(), false, false);
            }
            else
              if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                if ((!serviceMatchesPlaylist) || (!isCurrentItem))
                {
                  CacheSyncTask3.this.activity.audioCacheService.setStatus(virtualPath, CacheState.STOPPED);
                  changed = true;
                }
          }
          // The current item follows the player: STREAMING if it streams while playing, PLAYING if
          // it plays otherwise, PAUSED if paused; a stopped player leaves the status as it was.
          if ((serviceMatchesPlaylist) && (isCurrentItem))
            if (CacheSyncTask3.this.activity.audioService.isPlaying())
            {
              if (CacheSyncTask3.this.activity.audioService.isStreaming())
              {
                CacheSyncTask3.this.activity.audioCacheService.setStatus(virtualPath, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                CacheSyncTask3.this.activity.audioCacheService.setStatus(virtualPath, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (CacheSyncTask3.this.activity.audioService.isPaused())
            {
              CacheSyncTask3.this.activity.audioCacheService.setStatus(virtualPath, CacheState.PAUSED);
              changed = true;
            }
          
        }
      }
    }
    else
    {
      // No player is bound, so only the downloaded-flag check applies and playback statuses are
      // left untouched.
      int itemCount = CacheSyncTask3.this.activity.playlist.size();
      for (int index = 0; (index < itemCount) && (!isCancelled()); index++)
      {
        AudioItem playlistItem = CacheSyncTask3.this.activity.playlist.getItem(index);
        if (playlistItem != null)
        {
          String virtualPath = playlistItem.getUri();
          if (CacheSyncTask3.this.activity.audioCacheService.contains(virtualPath))
          {
            CacheItem cacheItem = CacheSyncTask3.this.activity.audioCacheService.getItem(virtualPath);
            if ((cacheItem.isDownloaded()) && ((!storageAvailable) || (!Radio42410.isCached(CacheSyncTask3.this.activity, virtualPath))))
            {
              CacheSyncTask3.this.activity.audioCacheService.setDownloaded(virtualPath, false);
              changed = true;
            }
          }
        }
      }
    }
    // The result only decides whether onPostExecute refreshes the list.
    return Boolean.valueOf(changed);
  }

  /**
   * Nothing is undone on cancel; cache changes already made stay, and AsyncTask does not call
   * onPostExecute for a cancelled task.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Boolean changed)
  {
    // changed is never null here because doInBackground always returns Boolean.valueOf.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The cast requires the activity's list adapter to be a BaseAdapter; notifyDataSetChanged
      // makes the list rebind its rows.
      BaseAdapter listAdapter = (BaseAdapter)CacheSyncTask3.this.activity.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
