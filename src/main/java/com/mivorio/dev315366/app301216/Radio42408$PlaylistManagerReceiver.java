/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static current playlist, given the activity's current repeat and shuffle modes,
 * reconciled with the audio service and shown in the list. When no saved list was loaded, the
 * receiver asks the activity to expand the list from resources instead. The service is handed the
 * new list only when it has no list or already holds a matching one, so a different list playing
 * in the service is left alone.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42408$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio42408 activity;
	
	public Radio42408$PlaylistManagerReceiver(final Radio42408 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true unless a check below finds the service missing, or finds it holding a list
		// that does not match.
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the list to the service if the service is not using another list.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			// The modes are read before activity.playlist is replaced, because getRepeatMode and
			// getPlaylistMode fall back to that playlist when no mode is stored.
			RepeatMode rmod = activity.getRepeatMode();
			PlaylistMode pmode = activity.getPlaylistMode();
			// Null when the manager holds no playlist; in that case nothing below changes.
			Playlist pl = Radio42408_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(rmod);
				activity.playlist.setPlaylistMode(pmode);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				// Writes the list back through the manager, which also resets the manager's
				// current playlist to this object.
				activity.savePlaylist();				
				// audioService is non-null whenever updateService is true, because a null service
				// sets the flag to false above.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlaying();
				// Restores the blinking time display when the service is paused on this list.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list: rebuild it from resources. The manager answers with PLAYLIST_EXPANDED
			// or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as a load, except that nothing is saved here; expandPlaylist asks the
			// manager to save after expanding.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			RepeatMode rmod = activity.getRepeatMode();
			PlaylistMode pmode = activity.getPlaylistMode();
			Playlist pl = Radio42408_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(rmod);
				activity.playlist.setPlaylistMode(pmode);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Hides the spinner even when the manager returned no playlist.
			activity.hideRefreshSpinner();
		} else if (!"com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.ERROR".equals(action)) {			
			// The status must name a PlaylistStatus constant. Only ERROR_EXPANDING hides the
			// spinner; other codes and PLAYLIST_SAVED have no effect.
			String shortName = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
			if (shortName != null) {
				PlaylistStatus code = PlaylistStatus.valueOf(shortName);
				switch (code) {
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
