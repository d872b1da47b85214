/*
 * Handles broadcasts from Radio42413_PlaylistManager, the service that loads, expands and saves
 * this screen's playlist. On LOADED or EXPANDED it takes the manager's static current playlist,
 * reapplies the activity's repeat and play modes, gives the playlist to the audio service and
 * rebinds the list. NOT_LOADED starts an expansion from resources, which later ends in EXPANDED or
 * ERROR. The refresh spinner is hidden after EXPANDED and after an ERROR broadcast whose status is
 * ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42413$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio42413 activity;

    public Radio42413$PlaylistManagerReceiver(Radio42413 radio42413) {
        this.activity = radio42413;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist field is replaced: the service is repointed only if it
            // has no playlist or is on the old one, so a service busy with another screen's
            // playlist keeps it.
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Modes are read before the swap, while getPlayMode and getRepeatMode can still fall
            // back to the old playlist's values when no preference is stored.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playMode = this.activity.getPlayMode();
            Playlist currentPlaylist = Radio42413_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                // Loaded playlists get the activity's repeat and play modes, whatever the saved
                // file held.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);
                // syncServicePlaylist keeps the service's current track selected in the new
                // playlist; the updateService branch below then repoints the service only when the
                // earlier check allowed it.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Only the LOADED path saves again here; the EXPANDED path depends on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends with its request.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updatePlaybackInfo();
                // If the service is paused on this playlist, the blinking time display is started
                // again after the list rebuild.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startProgressTimer();
                }
            }
        } else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is built from the resource arrays
            // through an EXPAND request.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playMode = this.activity.getPlayMode();
            Playlist currentPlaylist = Radio42413_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }
            // Runs whether or not the manager has a playlist, so the spinner stops when expansion
            // ends without one.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app301216.Radio42413.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws on a status name that is not a PlaylistStatus; of the known
                // statuses only ERROR_EXPANDING has a visible effect, and every case returns.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
