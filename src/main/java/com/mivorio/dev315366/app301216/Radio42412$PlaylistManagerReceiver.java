/*
 * Applies the playlist manager service's results to a Radio42412 activity. A loaded or expanded
 * playlist replaces the activity's playlist and keeps the activity's current repeat and shuffle
 * modes. It takes over the service's current track, redraws the list and, when the service held no
 * playlist or a matching one, is handed to the service. A failed load starts an expansion. The
 * expansion's end, or an ERROR status of ERROR_EXPANDING, hides the progress indicator that
 * expandPlaylist showed.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager's broadcasts about loading, expanding and saving the playlist.
 */
public class Radio42412$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio42412 activity;

    public Radio42412$PlaylistManagerReceiver(Radio42412 radio)
    {
        super();
        this.activity = radio;
    }

    /**
     * The playlist manager's state changed, e.g. the playlist was loaded or expanded.
     * 
     * @param context
     *            The Context in which the receiver is running.
     * @param i
     *            The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent i)
    {
        String action = i.getAction();
        if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before activity.playlist is replaced, so it compares the service's
            // playlist with the old playlist; the new one is pushed to the service only if the
            // service had none or was playing this one.
            boolean replacePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist));
            // Read before the swap because, when nothing is stored in preferences, both getters
            // fall back to activity.playlist, and the freshly loaded copy's own modes would win.
            RepeatMode repMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist playlistCopy = Radio42412_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the activity's playlist, list and service
            // untouched.
            if (playlistCopy != null)
            {
                activity.playlist = playlistCopy;
                activity.playlist.setRepeatMode(repMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Must run before the service gets the new playlist, so that the service's current
                // track index can be carried over into it.
                Radio42412.syncServicePlaylist(activity, activity.playlist);
                Radio42412.updateList(activity, activity.getListView());
                // Saving right after a load writes the modes just applied back through the
                // manager.
                activity.savePlaylist();
                if (replacePlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Radio42412.isSeekBarEnabled();
                Radio42412.isElapsedTimeEnabled();
                activity.refreshPlaybackUi();
                // A service paused on this playlist gets its time display blinking again, since
                // refreshPlaybackUi only sets the time and buttons.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused)
                {
                    Radio42412.pauseTicker(activity);
                }
                Radio42412.isAudioCacheEnabled();
            }
        }
        else if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved copy could be used, so the playlist is rebuilt from the resource arrays;
            // that ends in PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as PLAYLIST_LOADED except that nothing is saved here; the expand request
            // already asked the manager to save after expanding.
            boolean replacePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repMode_2 = activity.getRepeatMode();
            PlaylistMode shuffleMode_3 = activity.getPlaylistMode();
            Playlist playlistCopy_2 = Radio42412_PlaylistManager.getCurrentPlaylist();
            if (playlistCopy_2 != null)
            {
                activity.playlist = playlistCopy_2;
                activity.playlist.setRepeatMode(repMode_2);
                activity.playlist.setPlaylistMode(shuffleMode_3);
                Radio42412.syncServicePlaylist(activity, activity.playlist);
                Radio42412.updateList(activity, activity.getListView());
                if (replacePlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Radio42412.isAudioCacheEnabled();
            }
            // Hidden whether or not a playlist came back, so the spinner never outlives the
            // expansion.
            this.activity.hideProgressIndicator();
        }
        else if (!"com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = i.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                case ERROR_EXPANDING:
                    this.activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
