/*
 * Applies the playlist manager service's results to a Radio42410. After a load or an expand, it
 * takes the playlist from the manager's shared current-playlist slot and reapplies the activity's
 * repeat and playlist modes. It then hands the playlist to the audio service and redraws the list.
 * A failed load starts an expand, and the refresh spinner is hidden when an expand ends or fails
 * while expanding. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42410$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio42410 activity;

    public Radio42410$PlaylistManagerReceiver(Radio42410 activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        boolean replaceAudioService = true;
        String action = intent.getAction();
        if("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // replaceAudioService stays true only when the service is set and holds either no
            // playlist or one that matches the activity's playlist. The test runs before
            // activity.playlist is replaced, so it compares against the old playlist.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                replaceAudioService = false;
            }

            // The modes are read before the replacement, so their fallbacks still see the previous
            // playlist. The loaded playlist's own modes are then overwritten with them.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio42410_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio42410.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio42410.showPlaylist(this.activity, this.activity.getListView());
                // Only the load path saves here, because the expand request already asks the
                // manager to save afterwards.
                this.activity.savePlaylist();
                // A true flag means audioService was non-null when it was tested above.
                if(replaceAudioService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                Radio42410.hasSeekBar();
                Radio42410.hasTimeDisplay();
                this.activity.updateNowPlaying();
                // A paused service gets its blinking time started again, as the Paused broadcast
                // would do.
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio42410.startProgressTimer(this.activity);
                }

                Radio42410.isDownloadEnabled();
            }
        }
        else if("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When a load fails, the playlist is built again from the resource arrays instead.
            this.activity.expandPlaylist();
        }
        else if("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                replaceAudioService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio42410_PlaylistManager.getCurrentPlaylist();
            if(expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio42410.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio42410.showPlaylist(this.activity, this.activity.getListView());
                if(replaceAudioService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                Radio42410.isDownloadEnabled();
            }

            // This runs even when the manager returned no playlist, so the spinner does not stay
            // up after an expand broadcast.
            this.activity.hideRefreshing();
        }
        else if(!"com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this point, and PLAYLIST_SAVED causes no action. The status name
            // must be a PlaylistStatus constant or valueOf throws, and only ERROR_EXPANDING hides
            // the spinner.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
