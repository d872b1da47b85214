/*
 * Handles the playlist manager's broadcasts for the Radio42411 screen. A loaded or expanded
 * playlist replaces the screen's playlist, keeps the stored shuffle and repeat modes, goes to the
 * service and refreshes the list. A failed load starts an expansion, and an expansion result or an
 * expansion error ends the refresh spinner.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42411$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio42411 radio;
	
	public Radio42411$PlaylistManagerReceiver(Radio42411 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it tells whether the service held the
			// old playlist or none at all; it is false when no service is bound.
			boolean isCurrentPlaylist = radio.audioService != null ?
				(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))
				: false;
			// Modes are read before the swap so the stored or current modes carry over to the new
			// playlist object.
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio42411_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playMode);
				radio.syncServicePlaylist(radio.playlist);
				
				radio.updateListView(radio.getListView());
				
				// A loaded playlist is saved back through the manager; the expanded branch below
				// does not save, because its request already asks the manager to save after
				// expanding.
				radio.savePlaylist();
				
				// Only a service that held the old playlist, or none, is given the new one.
				if (isCurrentPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}

				radio.updatePlaybackUi();
				
				// If the service holds this playlist and is paused, the time starts blinking.
				if (radio.audioService != null && radio.isServicePlayingThisPlaylist()) {
					PlaybackState currentState = radio.audioService.getState();
					if (currentState == PlaybackState.Paused) {
						radio.blinkCurrentTime();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the playlist is built anew by expansion.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrentPlaylist = radio.audioService != null ?
				(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))
				: false;
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio42411_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playMode);
				radio.syncServicePlaylist(radio.playlist);
				
				radio.updateListView(radio.getListView());
				
				if (isCurrentPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			
			// The spinner stops even when no expanded playlist is available.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that is not a constant; only ERROR_EXPANDING has
				// an effect here.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
