package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{

    final Radio42412 radio;

    AudioServiceConnection(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        // The binder must be a LocalServiceBinder, otherwise this cast throws ClassCastException.
        radio.audioService = (AudioService) ((LocalServiceBinder) binder).getService();
        radio.boundToService = true;
        radio.refreshPlaybackUi();

        if (radio.audioService != null)
        {
            // The time blinks only for a paused session that belongs to this playlist. A stopped or
            // foreign session is left alone.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            {
                Radio42412.pauseTicker(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null)
        {
            final Playlist severPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own playlist, with
            // the debug flag reapplied.
            if (severPlaylist == null || severPlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setDebug(Radio42412.useSharedTitle);
            }
            else if (radio.playlist.matches(severPlaylist))
            {
                // we are here only if saved playlist available in service and
                // it's the same list as the current one
                radio.playlist = severPlaylist;

                radio.audioService.syncPlaylist();
                radio.audioService.setDebug(Radio42412.useSharedTitle);

                // Points the adapter at the adopted playlist so the list shows what the service
                // holds.
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(radio.playlist);
                }
            }

            // A pending start runs only once both the playlist and the service exist, after the
            // playlists are reconciled.
            if (radio.pendingStart)
            {
                Radio42412.playFirstTrack(radio);
                Radio42412.clearPendingStart(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the bound flag is cleared. The audioService reference is left as it is.
        radio.boundToService = false;
    }
}
