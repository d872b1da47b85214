package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service and brings the two playlists into line.
 */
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
        // The cast requires the binder to be a LocalServiceBinder.
        radio.audioService = (AudioService)((LocalServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio42406 _tmp = radio;
        Radio42406.access$3700();
        radio.updatePlaybackUi();
        // access$6300 is called only when isPlayingHere() holds and the service is paused.
        if(radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused)
            Radio42406.access$6300(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this screen's playlist.
            if(playlist == null || playlist.getCount() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService audioservice = radio.audioService;
                Radio42406 _tmp3 = radio;
                audioservice.configure(Radio42406.access$4400());
            } else
            if(radio.playlist.matches(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                AudioService audioservice1 = radio.audioService;
                Radio42406 _tmp1 = radio;
                audioservice1.configure(Radio42406.access$4400());
                Radio42406 _tmp2 = radio;
                Radio42406.access$4400();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio42406 _tmp4 = radio;
            Radio42406.access$4400();
            // A pending refresh is acted on only after both the playlist and the service are
            // known.
            if(radio.refreshPending)
            {
                Radio42406.access$6900(radio);
                Radio42406.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays as it was.
        radio.serviceBound = false;
    }
}
