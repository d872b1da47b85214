/*
 * Turns playback broadcasts into updates of the owning Radio42404 screen. State changes switch the
 * play/pause buttons, the blinking time label and the seek bar. Position changes move the seek bar
 * and the time label, and text and error broadcasts set the track title. Every action is ignored
 * unless the screen's list matches the service's list, so broadcasts about other playback leave
 * this screen untouched. The activity registers this receiver in onStart and unregisters it in
 * onStop, so it only runs while the screen is started.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42404$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views, fields and service reference are changed. It is fixed at
     * construction, so one receiver instance serves exactly one activity instance.
     */
    final Radio42404 activity;

    public Radio42404$AudioServiceReceiver(Radio42404 activity) {
        this.activity = activity;
    }
    
    /**
     * Each branch works only through the activity's package-visible members. No state is kept
     * here, so the order of broadcasts decides what the screen shows.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or the screen's playlist is null, so
        // nothing below runs before the service is known to the activity.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState,
                // and NullPointerException when the STATE extra is missing. Nothing here catches
                // either exception.
                switch (PlaybackState.valueOf(state)) {
                    // A new track is starting. Its text is taken from the service and pause is
                    // shown. The time restarts at 0:00 before the first position broadcast
                    // arrives.
                    case Preparing: {   
	                    if (activity.audioService != null) {
	                        activity.setTrackTitle(activity.audioService.getNowPlayingText());                            
	                    }                        
                    	activity.updatePlayPauseButtons(true);
                    	activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
	                        activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                    }
                    break; 
                    // The title is cleared only when it is not already the no_track string, so
                    // that placeholder stays visible after stopping with nothing loaded.
                    case Stopped: {
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
	                    if (activity.statusText != null && 
	                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        activity.setTrackTitle("");
	        	        }			                        
                    }
                    break;  
                    // updateNowPlaying re-reads the title and position from the service. While the
                    // service is playing, it also queues progressRunnable one second ahead.
                    case Playing: {
                        activity.updateNowPlaying();                        
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                    }
                    break;  
                    // Only Paused starts blinking. Every other handled state stops it, and
                    // stopTimeBlinking also leaves the label visible.
                    case Paused: {
	                	activity.updatePlayPauseButtons(false);
	                	activity.startTimeBlinking();
                    }
                    break;  
                    default:
                    break;
                } 
                // Rows are redrawn after every state change so they are rebuilt from the current
                // playlist.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is optional in the layout and is dropped in onStop, so without it
                // only the label is updated. A missing SEEK_POSITION extra reads as 0 and shows as
                // 0:00.
                if (activity.seekBar != null) {
	                int position = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);                                        
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));                  
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));                
                }                                    
            } else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {                
	            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is blanked
                // when the service is stopped and the current title differs from no_track, which
                // matches the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && 
                        activity.audioService.getState() == PlaybackState.Stopped  && 
                        activity.statusText != null && 
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes are reported through the state and text broadcasts
            } else if ("com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title. A broadcast without the extra leaves
                // the old title on screen.
                String message = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }                                    
            }                            
        }
	}
}
