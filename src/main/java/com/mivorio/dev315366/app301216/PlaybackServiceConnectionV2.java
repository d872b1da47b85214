/*
 * Handles the playback-service connection for Radio42408. It stores the service, sets
 * serviceConnected, refreshes now-playing and starts blinking if this playlist is paused. It then
 * aligns playlists. A non-empty matching playlist in the service becomes the activity's and the
 * adapter's. A missing or empty one is replaced by the activity's playlist. A non-empty playlist
 * that does not match is left untouched. If listNeedsRefresh is set, track 0 is played and the
 * flag is cleared.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection
{
  PlaybackServiceConnectionV2(Radio42408 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
    this.radio.audioService = ((AudioService)((LocalServiceBinder)binder).getService());
    this.radio.serviceConnected = true;
    this.radio.updateNowPlaying();
    // Because audioService is tested after being assigned, a null service skips everything except
    // updateNowPlaying.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && 
      (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.startBlinking();

    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      AudioService service = this.radio.audioService;
      Playlist playlist = service.getPlaylist();
      if ((playlist != null) && (playlist.size() != 0))
      {
        if (this.radio.playlist.matches(playlist)) {
          // Afterwards the activity and the service share one playlist object.
          this.radio.playlist = playlist;
          this.radio.audioService.syncPlaylist();
          this.radio.audioService.setDebug(Radio42408.firstLaunch);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(playlist);
        }
      }
      else {
    	  // The service had no playlist or an empty one, so it receives the activity's playlist.
    	  this.radio.audioService.setPlaylist(this.radio.playlist);
    	  this.radio.audioService.syncPlaylist();
    	  this.radio.audioService.setDebug(Radio42408.firstLaunch);
      }
      
      // When the playlist or service is null, this is skipped and the flag remains set.
      if (this.radio.listNeedsRefresh) {
        this.radio.playTrack(0);
        this.radio.listNeedsRefresh = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // audioService is not cleared here, only the connected flag.
    this.radio.serviceConnected = false;
  }

  private final Radio42408 radio;
}
