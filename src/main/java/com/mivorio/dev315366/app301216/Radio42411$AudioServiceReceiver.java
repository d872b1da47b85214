/*
 * Receives the audio service's broadcasts and updates the Radio42411 screen, doing nothing while
 * the service holds a different playlist. State changes set the play and pause buttons, the time
 * display and the title, then redraw the list. Position changes move the seek bar and the time
 * text, and now-playing text and error messages set the title line.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42411$AudioServiceReceiver extends BroadcastReceiver {
	final Radio42411 radio;
	
	public Radio42411$AudioServiceReceiver(Radio42411 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Every action is dropped unless the service's playlist matches the screen's, so progress
		// from another playlist never shows here.
		if (radio.isServicePlayingThisPlaylist() == false) {
			return;
		}

		if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
			String stateCode = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
			intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
			// valueOf needs the exact enum name, so a missing or unknown state extra throws.
			PlaybackState playerState = PlaybackState.valueOf(stateCode);

			switch(playerState) {
			// Preparing shows the pause button, refreshes the title from the service and rewinds
			// the time to 0:00.
			case Preparing: {
				if (radio.audioService != null) {
					radio.setTrackTitle(radio.audioService.getTrackTitle());
				}

				radio.updatePlayPauseButtons(true);
				radio.showCurrentTime();

				if (radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				
				radio.setCurrentTime("0:00");
				break;
			}
			case Stopped: {
				radio.resetSeekBar();
				radio.updatePlayPauseButtons(false);
				radio.showCurrentTime();

				// On stop the title is cleared unless it currently reads the no-track text.
				if (radio.statusText != null && radio.statusText.equals(radio.getString(R.string.no_track)) == false) {
					radio.setTrackTitle("");
				}
				break;
			}
			case Playing: {
				radio.updatePlaybackUi();
				radio.updatePlayPauseButtons(true);
				radio.showCurrentTime();
				break;
			}
			// Paused keeps the time where it is but makes it blink.
			case Paused: {
				radio.updatePlayPauseButtons(false);
				radio.blinkCurrentTime();
				break;
			}
			default:
				break;
			}

			// The list is redrawn after any state change, including ones the switch ignores.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
			// The time text follows the position whether or not a seek bar exists, and the
			// position is passed to TimeFormatter as received.
			if (radio.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(seekPosition);
				radio.setCurrentTime(TimeFormatter.format(seekPosition));
			} else {
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
				radio.setCurrentTime(TimeFormatter.format(seekPosition));
			}
		} else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
			if (statusText == null || statusText.length() == 0) {
				// If there is no title set yet, display "No Track"
				statusText = radio.getString(R.string.no_track);
			} else if (radio.audioService != null) {
				if (radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null && radio.statusText.equals(radio.getString(R.string.no_track)) == false) {
					// Clear the title while stopped
					statusText = "";
				}
			}

			radio.setTrackTitle(statusText);
		} else if ("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
			// An error message replaces the title; a broadcast without one leaves the title
			// unchanged.
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
			if (statusText != null) {
				radio.setTrackTitle(statusText);
			}
		}
	}
}
