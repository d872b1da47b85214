/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls, chosen by
 * action. State changes set the play and pause buttons, the blink, the seek bar and the title.
 * Position updates set the seek bar and the time text. Now-playing text sets the title, and error
 * text replaces it. The receiver reads and writes the activity's package-level fields
 * (audioService, seekBar, statusText) directly. It is registered without a handler, so onReceive
 * runs on the main thread, where those views may be touched.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio42407$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio42407 activity;
	
	public Radio42407$AudioServiceReceiver(final Radio42407 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs a bound service and a playlist that matches the service's.
		// Broadcasts that arrive before the service connects, or that concern another list, are
		// therefore dropped without any change.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
				String stateShortName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
				// STATE must name a PlaybackState constant; valueOf throws for any other name.
				switch (PlaybackState.valueOf(stateShortName)) {
				// Preparing marks a new track starting. The title comes from the service, the
				// pause button shows, and the time is reset to 0:00 before the first
				// POSITION_CHANGED arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					// resetProgress looks up the seek bar again if onStop cleared it, then zeroes
					// both the bar and the time text.
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// On stop, the title is cleared unless it already shows the no_track text.
					if (activity.statusText != null && activity.statusText.equals(
								activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
					
				case Paused:
					// Paused is the only state that starts the blink. Every other state calls
					// stopBlinking, which also makes the time visible again.
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;

				default:
					break;
				}
				
				// The list is redrawn after every state change, so the row indicators follow the
				// service.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text is updated whether or not the seek bar has been looked up. The
				// seek bar only takes the raw SEEK_POSITION value.
				if (activity.seekBar != null) {
					int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					int currentPosition = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
				}
			} else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track. While the service is stopped, incoming text is
				// blanked unless the title already shows no_track.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null 
						&& activity.audioService.getState() == PlaybackState.Stopped 
						&& activity.statusText != null 
						&& activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
					title = "";
				}
				activity.setTrackTitle(title);  
			} else if (!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
				// Show any error returned from the service.
				String msg = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
				// A broadcast without ERROR_MESSAGE leaves the title unchanged. TRACK_CHANGED
				// matches none of the branches, so it changes nothing here.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
