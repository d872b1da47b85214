/*
 * Mirrors the audio service's broadcasts in the activity's player controls: playback state,
 * elapsed position, now-playing text and errors. A broadcast is dropped unless the service holds a
 * playlist matching the activity's own, so a different list playing elsewhere leaves this screen
 * alone. The receiver writes straight into the activity's package-visible fields and helpers,
 * which look up again any view that onStop set to null. TRACK_CHANGED arrives but changes nothing.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Message handler callback from service */
public class Radio42409$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; the activity creates and registers this receiver in onStart and
	 * unregisters it in onStop.
	 */
	final Radio42409 activity;

	public Radio42409$AudioServiceReceiver(Radio42409 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// This one test guards every action below, including errors, so an error from another
		// list's playback is not shown here.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateStr = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a string that is not a PlaybackState
				// name, and NullPointerException when the STATE extra is missing.
				PlaybackState playbackState = PlaybackState.valueOf(playbackStateStr);
				switch (playbackState) {
					// Preparing already shows the pause button and puts the seek bar and time back
					// to zero before any position arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// onStop sets seekBar to null, so Stopped looks the view up again before
						// resetting it.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared unless it already shows the no-track text, so that
						// placeholder survives a stop.
						if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// The elapsed time blinks until Preparing, Stopped or Playing calls
					// stopBlinking.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
					default:
						break;
				}
				//Repaint list to show highlighted item:
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Repainting is done for every state, known or not.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same millisecond value is both the seek bar progress and the formatted
					// time; without a seek bar only the time text changes.
					int elapsedMilliseconds = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(elapsedMilliseconds);
					activity.setCurrentTime(TimeFormatter.format(elapsedMilliseconds));
				} else {
					int elapsedMilliseconds = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(elapsedMilliseconds));
				}
			} else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string; real text is blanked
				// while the service is stopped, unless the title already shows that placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)) {
				//nothing
			} else if ("com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
				// A missing message leaves the current title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
