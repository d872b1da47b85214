/*
 * Binds Radio42405 to the playback service and brings the two into agreement. On connect it stores
 * the service, refreshes the playback UI and starts the time blinking if this playlist is paused.
 * It then adopts the service's playlist when it matches, or gives the radio's playlist to a
 * service that has none. A pending sync then plays the first track and is cleared.
 */
package com.mivorio.dev315366.app301216;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamPlaybackConnection implements ServiceConnection {

	final Radio42405 radio;

	StreamPlaybackConnection(Radio42405 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		LocalServiceBinder serviceBinder = (LocalServiceBinder) binder;
		this.radio.audioService = (AudioService) serviceBinder.getService();
		this.radio.serviceBound = true;
		this.radio.refreshPlaybackUi();
		if (this.radio.audioService != null) {
			if (this.radio.isPlayingThisPlaylist() &&
					this.radio.audioService.getState() == PlaybackState.Paused) {
				Radio42405.startTimeBlinking(this.radio);
			}

			if (this.radio.playlist != null && this.radio.audioService != null) {
				Playlist servicePlaylist = this.radio.audioService.getPlaylist();
				// A non-empty service playlist that does not match is left alone: neither side
				// changes and the adapter keeps the radio's playlist.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (this.radio.playlist.matches(servicePlaylist)) {
						// The radio switches to the service's playlist object, so both refer to
						// one instance.
						this.radio.playlist = servicePlaylist;
						this.radio.audioService.syncPlaylist();
						this.radio.audioService
								.setDebug(Radio42405.firstLaunch);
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
					this.radio.audioService
							.setDebug(Radio42405.firstLaunch);
				}

				// pendingSync is acted on only when a playlist exists, and it is cleared after the
				// first track starts.
				if (this.radio.pendingSync) {
					Radio42405.playFirstTrack(this.radio);
					Radio42405.clearPendingSync(this.radio);
				}
			}

		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}
}
