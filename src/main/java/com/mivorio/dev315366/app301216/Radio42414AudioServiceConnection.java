/*
 * Links a Radio42414 activity to the playback service once it binds. onServiceConnected stores the
 * service and refreshes the now-playing display, and freezes the progress ticker when this
 * playlist's session is paused. It then makes the activity and the service share one playlist: the
 * activity adopts the service's playlist when the two match, or hands over its own when the
 * service has none. A pending auto-start of track 0 runs last, after the playlist is in place.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the playback service binds. It stores the service, shares the playlist with it, and
 * then runs a pending auto-start.
 */
final class Radio42414AudioServiceConnection implements ServiceConnection {

	final Radio42414 radio;

	Radio42414AudioServiceConnection(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires the service to return a LocalServiceBinder, so it only works for a
		// service running in this process.
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		this.radio.audioService = (AudioService) serviceBinder.getService();
		this.radio.serviceConnected = true;
		// updateNowPlaying runs before the null check below, with serviceConnected already true.
		this.radio.updateNowPlaying();

		if (this.radio.audioService != null) {
			// A paused session of this playlist shows a blinking clock.
			if (this.radio.isPlayingPlaylist() &&
					this.radio.audioService.getState() == PlaybackState.Paused) {
				this.radio.pauseProgressTicker();
			}

			if (this.radio.playlist != null) {
				Playlist servicePlaylist = this.radio.audioService.getPlaylist();
				// A non-empty service playlist that does not match is left alone, so the activity
				// keeps its own and the service is not synced.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// When the service already holds a matching playlist, the activity switches to
					// the service's instance so both work on the same object, and the adapter is
					// pointed at it as well.
					if (this.radio.playlist.matches(servicePlaylist)) {
						this.radio.playlist = servicePlaylist;
						// After the swap the service is synced and given the current debug flag,
						// the same two steps as the hand-over branch.
						this.radio.audioService.syncPlaylist();
						this.radio.audioService.setDebug(Radio42414.enabled);
						PlaylistAdapter adapter = (PlaylistAdapter) this.radio
								.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// The service has no playlist yet, so hand it this one.
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.syncPlaylist();
					this.radio.audioService.setDebug(Radio42414.enabled);
				}

				// A pending auto-start runs only once the service holds a playlist.
				if (this.radio.pendingAutoStart) {
					// The flag is cleared only after playTrack(0) returns, so an exception there
					// leaves it set.
					this.radio.playTrack(0);
					this.radio.pendingAutoStart = false;
				}
			}
		}
	}

	/**
	 * Only the flag is cleared; audioService still points at the last service.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceConnected = false;
	}
}
