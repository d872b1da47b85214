/*
 * Connects the radio screen to an audio service running in the same process and lines up their
 * playlists. On connect, it records the service and refreshes the playback info. It restarts the
 * progress timer for a paused playlist. It then either adopts the service's matching playlist or
 * hands over its own, and finally plays track 0 if a sync was waiting. Disconnect only clears the
 * bound flag.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the playback service binds. It stores the service, shares the playlist with it, and
 * then starts track 0 when a playlist sync is pending.
 */
final class PlayerConnection implements ServiceConnection {

    final Radio42413 radio;

    PlayerConnection(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the service to return a LocalServiceBinder, so it only works for a
        // service running in this process.
        LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
        radio.audioService = (AudioService) serviceBinder.getService();
        radio.serviceBound = true;
        // updatePlaybackInfo runs even when getService returned null, because the null check comes
        // after it.
        radio.updatePlaybackInfo();
        if (radio.audioService != null) {
            // The timer restarts only when a playlist is active and the service is paused, not
            // when the service is playing or stopped.
            if (radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
                radio.startProgressTimer();
            }
            if (radio.playlist != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A non-empty service list that does not match leaves both sides untouched, but a
                // pending sync below still plays track 0.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    // When the service already holds a matching playlist, the activity and its
                    // adapter switch to the service's instance so both work on the same object.
                    if (radio.playlist.matches(servicePlaylist)) {
                        radio.playlist = servicePlaylist;
                        radio.audioService.syncPlaylist();
                        radio.audioService.setDebug(Radio42413.flagEnabled);
                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist yet, so hand it this one.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                    radio.audioService.setDebug(Radio42413.flagEnabled);
                }
                // A pending sync runs only once the service holds a playlist.
                if (radio.needsPlaylistSync) {
                    // The flag is cleared only after playTrack returns, and it stays set if the
                    // service or the playlist was null.
                    radio.playTrack(0);
                    radio.needsPlaylistSync = false;
                }
            }
        }
    }

    /**
     * Only the flag is cleared; audioService still points at the last service.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
