/*
 * Wires the bound player service into a Radio42411 activity and reconciles their playlists. On
 * connect it stores the service, refreshes the playback UI and starts the time blinking if the
 * service is paused on this playlist. It then gives an empty service this playlist or adopts the
 * service's matching one, and plays track 0 if a sync was pending.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlayerServiceConnection
  implements ServiceConnection
{
  final Radio42411 activity;

  SecondPlayerServiceConnection(Radio42411 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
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
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // An empty service receives this playlist; a matching one replaces the activity's copy so
      // both share one instance and the adapter follows. A different non-empty playlist is left
      // alone.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.syncPlaylist();
        this.activity.audioService.setDebug(Radio42411.useStyledActionBar);
      }
      else if (this.activity.playlist.matches(servicePlaylist))
      {
        this.activity.playlist = servicePlaylist;
        this.activity.audioService.syncPlaylist();
        this.activity.audioService.setDebug(Radio42411.useStyledActionBar);
        PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      if (this.activity.needsPlaylistSync)
      {
        this.activity.playTrack(0);
        // Cleared after playTrack(0) so a pending sync plays the first track once.
        this.activity.needsPlaylistSync = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // Only the bound flag is cleared; audioService keeps its reference.
    this.activity.serviceBound = false;
  }
}
