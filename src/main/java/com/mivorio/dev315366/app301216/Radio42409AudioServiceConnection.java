/*
 * Receives the bound audio service and reconciles its playlist with the activity's. An empty
 * service playlist is replaced by ours, while a matching one is adopted so that the activity, the
 * service and the adapter share one instance. A pending startup request then plays track 0.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42409AudioServiceConnection implements ServiceConnection {
    final Radio42409 radio;

    Radio42409AudioServiceConnection(Radio42409 radio) {
        this.radio = radio;
    }

    /**
     * Once bound, this stores the service and refreshes the controls. The time blinks when the
     * service is paused on this playlist.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a LocalServiceBinder. Any other binder type throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ((LocalServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // No playlist or an empty one in the service is treated as free to take: ours is
            // handed over and synced.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.syncPlaylist();
                this.radio.audioService.setDebug(Radio42409.isFirstLaunch);
            } else if (this.radio.playlist.matches(playlist)) {
                // the service already holds this playlist, so adopt its instance
                this.radio.playlist = playlist;
                this.radio.audioService.syncPlaylist();
                this.radio.audioService.setDebug(Radio42409.isFirstLaunch);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Checked for any service playlist, including one that matches neither case above. The
            // flag is cleared after the call, so a later reconnect does not start track 0 again.
            if (this.radio.startupSyncPending) {
                this.radio.playTrack(0);
                this.radio.startupSyncPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference is kept.
        this.radio.serviceBound = false;
    }
}
