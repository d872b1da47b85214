/*
 * When the audio service binds, this stores it on Radio42406, refreshes the playback UI and
 * reconciles playlists. An empty service playlist receives the activity's list; a matching one
 * replaces the activity's copy and the adapter's. A pending refresh then starts track 0.
 * Disconnect only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection
    implements ServiceConnection
{

    final Radio42406 radio;

    RadioServiceConnection(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((LocalServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The time starts blinking only when isPlayingHere() holds and the service is paused.
        if(radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused)
            radio.pauseTimeDisplay();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's playlist, which is
            // then synced and given the radio's debug setting.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                AudioService audioservice = radio.audioService;
                Radio42406 _tmp3 = radio;
                audioservice.setDebug(Radio42406.enabled);
            } else
            if(radio.playlist.matches(playlist))
            {
                // When the lists match, the service's instance is adopted so the activity, adapter
                // and service share one object; a non-empty service playlist that does not match
                // is left alone.
                radio.playlist = playlist;
                radio.audioService.syncPlaylist();
                AudioService audioservice1 = radio.audioService;
                Radio42406 _tmp1 = radio;
                audioservice1.setDebug(Radio42406.enabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // refreshPending is acted on only when both the playlist and the service exist, and it
            // is cleared after playTrack(0).
            if(radio.refreshPending)
            {
                radio.playTrack(0);
                radio.refreshPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
