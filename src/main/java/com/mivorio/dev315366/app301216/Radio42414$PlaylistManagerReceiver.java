/*
 * Applies Radio42414_PlaylistManager results to the Radio42414 screen it is built with. On
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the manager's static current playlist, reapplies
 * the activity's repeat and playlist modes, shows it and may hand it to the audio service.
 * PLAYLIST_NOT_LOADED falls back to expandPlaylist. An ERROR whose status is ERROR_EXPANDING hides
 * the refresh spinner, and PLAYLIST_SAVED changes nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42414$PlaylistManagerReceiver extends BroadcastReceiver {
    
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Starts true and is cleared when no service is bound, or when the service holds a
        // playlist that does not match the activity's.
        boolean syncService = true;
        if("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Example: a bound service whose playlist is null keeps syncService true, and so does
            // one whose playlist matches. A service on a different playlist clears it, so that
            // playlist is not replaced here.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                syncService = false;
            // The modes are read before activity.playlist is replaced, because both getters fall
            // back to the current playlist when no mode is stored.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio42414_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                // The repeat and playlist modes come from getRepeatMode and getPlaylistMode. The
                // playlist is then written back through savePlaylist.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                // syncServicePlaylist may carry the service's current selection into the new
                // playlist. The list then redraws from it.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.savePlaylist();
                // The direct hand-over happens only when the service was on this playlist or had
                // none. A bound service implies audioService is non-null here.
                if(syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateNowPlaying();
                // A paused service on this playlist gets the blinking time back after the redraw.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.pauseProgressTicker();
            }
        } else
        if("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for PLAYLIST_LOADED. The expanded playlist is shown but not saved here.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                syncService = false;
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio42414_PlaylistManager.getCurrentPlaylist();
            if(expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if(syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app301216.Radio42414.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Only ERROR reaches here; the SAVED check just excludes that action. A missing status
            // leaves the screen unchanged.
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if(statusText != null) {
                 // valueOf throws IllegalArgumentException when the status names no PlaylistStatus
                 // constant.
                 PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                 switch(status) {
                  case ERROR_EXPANDING: 
                      activity.hideRefreshProgress();
                      break;
                  default:
                      break;
                 }
            }
        }
    }
    
    final Radio42414 activity;
    
    public Radio42414$PlaylistManagerReceiver(Radio42414 radio) {
        super();
        activity = radio;
    }
}
