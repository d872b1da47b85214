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
        radio.refreshDisplayState();
        radio.refreshPlaybackUi();

        if (radio.audioService != null)
        {
            // Resumes only a paused session that belongs to this playlist. A stopped or foreign
            // session is left alone.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
            {
                radio.resumePlayback();
            }
        }

        if (radio.playlist != null && radio.audioService != null)
        {
            final Playlist severPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own playlist, with
            // sound type reapplied.
            if (severPlaylist == null || severPlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                radio.audioService.setSoundType(radio.getSoundType());
            }
            else if (radio.playlist.isDifferentFrom(severPlaylist))
            {
                // we are here only if saved playlist available in service and
                // it's different from the current one
                radio.playlist = severPlaylist;

                radio.audioService.reloadPlaylist();
                radio.audioService.setSoundType(radio.getSoundType());
                radio.getSoundType();

                // Points the adapter at the adopted playlist so the list shows what the service
                // holds.
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(radio.playlist);
                }
            }

            radio.getSoundType();

            // A pending start runs only once both the playlist and the service exist, after the
            // playlists are reconciled.
            if (radio.pendingStart)
            {
                radio.startPendingLoad();
                radio.expandPendingPlaylist();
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
