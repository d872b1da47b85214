package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles their playlists on connect.
 */
final class SecondPlayerServiceConnection
  implements ServiceConnection
{
  final Radio42411 activity;

  SecondPlayerServiceConnection(Radio42411 paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    // The binder must be the local-service binder; any other binder fails the cast.
    this.activity.audioService = ((AudioService)((LocalServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    
    this.activity.refreshPlaybackState();
    
    this.activity.updatePlaybackUi();
    
    // A paused service still on this activity's playlist is resumed right after binding.
    if ((this.activity.audioService != null) && (this.activity.isServicePlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused))
    {
      this.activity.resumePausedPlayback();
    }

    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      // A service with no playlist, or an empty one, takes the activity's playlist.
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.preparePlaylist();
        this.activity.audioService.setPlaybackMode(this.activity.getPlaybackMode());
      }
      else if (this.activity.playlist.hasSameItems(localPlaylist))
      {
        // With the same items, activity and adapter switch to the service's instance so all share
        // one playlist; a different service playlist is left untouched.
        this.activity.playlist = localPlaylist;
        this.activity.audioService.preparePlaylist();
        this.activity.audioService.setPlaybackMode(this.activity.getPlaybackMode());
        this.activity.getPlaybackMode();
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (localPlaylistAdapter != null)
          localPlaylistAdapter.setPlaylist(localPlaylist);
      }
      this.activity.getPlaybackMode();
      
      if (this.activity.needsPlaylistSync)
      {
        this.activity.syncPlaylistState();
        this.activity.refreshCacheStatus();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is cleared here.
    this.activity.serviceBound = false;
  }
}
