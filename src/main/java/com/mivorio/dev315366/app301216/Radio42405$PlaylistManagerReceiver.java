/*
 * Applies the playlist manager service's results to the radio activity. When a list has been
 * loaded or expanded, it becomes the activity's playlist. The receiver reapplies the current
 * repeat and order modes, hands the list to the audio service, and shows it in the list view. A
 * failed load starts an expansion from resources. Both a finished expansion and an expansion error
 * hide the refresh spinner. The receiver works directly on the activity's package-visible playlist
 * and audioService fields.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42405$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio42405 activity;

    public Radio42405$PlaylistManagerReceiver(Radio42405 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String status = intent.getAction();
        if ("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(status))
        {
            // Computed before the playlist field is replaced below. It is true when the service
            // has no list yet or plays one that matches the list the activity showed until now,
            // and only then is the new list pushed into the service a second time.
            boolean startPlaying = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            Radio42405 activity = this.activity;
            // Both modes are read before the swap, because with nothing stored in preferences they
            // fall back to the old playlist's modes.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.currentPlaylistOrder();
            // The manager service publishes its result through this static holder. A null result
            // leaves the activity and service as they were.
            Playlist currentPlaylist = Radio42405_PlaylistManager
                    .getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                this.activity.playlist = currentPlaylist;
                // The current repeat mode and order are reapplied on the loaded list.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist keeps the service on the track it is playing by carrying its
                // index into the new list.
                Radio42405.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio42405.refreshListOf(this.activity, this.activity.getListView());
                // A loaded list is saved again so the reapplied modes are stored. The expanded
                // branch skips this because expandPlaylist asks the manager to save after
                // expanding.
                this.activity.savePlaylist();
                if (startPlaying)
                {
                    this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Radio42405 activity2 = this.activity;
                Radio42405 activity3 = this.activity;
                this.activity.refreshPlaybackUi();
                // refreshPlaybackUi does not start blinking, so a paused service has to have it
                // restored here.
                if (this.activity.audioService != null
                        && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused)
                {
                    Radio42405.startTimeBlinking(this.activity);
                }
                Radio42405 activity4 = this.activity;
            } // if (currentPlaylist != null)
        }
        else if ("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(status))
        {
            // No stored list could be loaded, so a new one is built from the resource arrays.
            // expandPlaylist also shows the refresh spinner until PLAYLIST_EXPANDED or an ERROR
            // arrives.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(status))
        {
            // Same handling as PLAYLIST_LOADED, except that the list is not saved again here.
            boolean startPlaying = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            Radio42405 activity = this.activity;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.currentPlaylistOrder();
            Playlist currentPlaylist = Radio42405_PlaylistManager
                    .getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio42405.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio42405.refreshListOf(this.activity, this.activity.getListView());
                if (startPlaying)
                {
                    this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Radio42405 activity5 = this.activity;
            } // if (currentPlaylist != null)
            // Runs even when no list was produced, so the spinner never stays up after an
            // expansion ends.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(status)
                && "com.mivorio.dev315366.app301216.Radio42405.PlaylistManager.broadcast.ERROR".equals(status))
        {
            // Only the ERROR action reaches this point, because PLAYLIST_SAVED is excluded. The
            // status variable is reused to hold the STATUS extra.
            status = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws if the extra holds a name that is not a PlaylistStatus.
                PlaylistStatus status2 = PlaylistStatus.valueOf(status);
                switch (status2)
                {
                    // Only an expansion error clears the spinner; other error statuses leave the
                    // UI unchanged.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
