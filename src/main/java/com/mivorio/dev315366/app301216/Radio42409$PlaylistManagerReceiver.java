/*
 * Applies the playlist manager's results to the activity. A loaded or expanded list is read from
 * the manager's static current playlist, not from the intent; it replaces the activity's list,
 * takes the activity's repeat and playlist modes, goes to the service through handOverPlaylist and
 * is shown. A load that yields no list starts an expansion, and an expansion error only stops the
 * refresh spinner. Loaded lists are saved back at once; both paths hand the list to the service
 * again when the earlier match test held.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42409$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio42409 activity;

	public Radio42409$PlaylistManagerReceiver(Radio42409 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced below, so it is true when the
			// service has no list or one matching the list shown until now.
			boolean playlistChanged = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().matches(activity.playlist)));
			Playlist po = Radio42409_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's list, the screen and the service
			// untouched.
			if (po != null) {
				activity.playlist = po;
				// The activity's repeat and playlist modes are applied again on every loaded
				// list.
				activity.playlist.setRepeatMode(activity.getRepeatMode());
				activity.playlist.setPlaylistMode(activity.getPlaylistMode());
				activity.handOverPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				//Make sure file is saved, with current items:
				activity.savePlaylist();
				// handOverPlaylist can return without handing over, so when the earlier test held
				// the list is set and synced on the service once more.
				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlaying();
				// A paused service playing this list makes the elapsed time blink at once, without
				// waiting for a state broadcast.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			}
		} else if ("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When the load gives no list, an expansion is started; its result comes back here as
			// PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistChanged = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().matches(activity.playlist)));
			Playlist po = Radio42409_PlaylistManager.getCurrentPlaylist();
			if (po != null) {
				activity.playlist = po;
				activity.playlist.setRepeatMode(activity.getRepeatMode());
				activity.playlist.setPlaylistMode(activity.getPlaylistMode());
				activity.handOverPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Hidden even when the manager has no list, so the spinner does not stay on after a
			// finished expansion.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			//Nothing to do.
		} else if ("com.mivorio.dev315366.app301216.Radio42409.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
			if (message != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING hides the spinner, other statuses change nothing.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
