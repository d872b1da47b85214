/*
 * Applies results from the playlist manager service to the Radio42406 screen. A loaded or expanded
 * playlist is taken from Radio42406_PlaylistManager's static current playlist, given the screen's
 * repeat and play modes, handed to the bound service and shown in the list. A missing saved
 * playlist triggers an expansion, and an expansion that ends or fails hides the refresh spinner.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42406$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio42406 radio;

    public Radio42406$PlaylistManagerReceiver(Radio42406 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean forceSync = true;
            // forceSync is decided before radio.playlist is replaced, so it compares against the
            // old playlist. It is true when the service is bound and has no playlist or one that
            // matches the old one.
            if ((radio.audioService == null) || ((radio.audioService.getPlaylist() != null) && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                forceSync = false;
            }
            // The loaded playlist takes the screen's repeat and play modes, whatever it held
            // before.
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio42406_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);
                // radio.playlist is already the new one here, so syncServicePlaylist, refreshList
                // and savePlaylist all work on it; savePlaylist also makes it the manager's
                // current playlist and starts a save.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                radio.savePlaylist();
                // forceSync pushes the playlist onto the service even where syncServicePlaylist
                // left the service's own playlist in place.
                if (forceSync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
                radio.updatePlaybackUi();
                // updatePlaybackUi never starts the blink, so a paused service is shown here by
                // starting it.
                if ((radio.audioService != null) && radio.isPlayingHere() && (radio.audioService.getState() == PlaybackState.Paused)) {
                    radio.pauseTimeDisplay();
                }
            }
        } else if ("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist the list is rebuilt by expansion; expandPlaylist shows the
            // spinner and the result comes back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as PLAYLIST_LOADED without the save and UI update; expandPlaylist
            // already asked the manager to save after expanding.
            boolean forceSync = true;
            if ((radio.audioService == null) || ((radio.audioService.getPlaylist() != null) && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                forceSync = false;
            }
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio42406_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (forceSync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // Runs whether or not a playlist came back, ending the spinner that expandPlaylist
            // started.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING acts, by hiding the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
