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
    
    this.activity.updatePlaybackUi();
    
    // A paused service still on this activity's playlist starts the time blinking right after
    // binding.
    if ((this.activity.audioService != null) && (this.activity.isServicePlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused))
    {
      this.activity.blinkCurrentTime();
    }

    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      // A service with no playlist, or an empty one, takes the activity's playlist.
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.syncPlaylist();
        this.activity.audioService.setDebug(Radio42411.useStyledActionBar);
      }
      else if (this.activity.playlist.matches(localPlaylist))
      {
        // With the same items, activity and adapter switch to the service's instance so all share
        // one playlist; a different service playlist is left untouched.
        this.activity.playlist = localPlaylist;
        this.activity.audioService.syncPlaylist();
        this.activity.audioService.setDebug(Radio42411.useStyledActionBar);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (localPlaylistAdapter != null)
          localPlaylistAdapter.setPlaylist(localPlaylist);
      }
      if (this.activity.needsPlaylistSync)
      {
        this.activity.playTrack(0);
        this.activity.needsPlaylistSync = false;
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
