/*
 * Turns AudioService broadcasts into updates of the Radio42414 screen it is built with. Every
 * broadcast is ignored unless activity.isPlayingPlaylist() holds, so events about another playlist
 * leave this screen alone. STATE_CHANGED switches on the PlaybackState named in its extra and then
 * redraws the list. POSITION_CHANGED moves the seek bar and the elapsed time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42414$AudioServiceReceiver extends BroadcastReceiver {
    
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int position;
        if(activity.isPlayingPlaylist()) {
            if("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws NullPointerException when the STATE extra is missing, and
                // IllegalArgumentException when it names no PlaybackState constant.
                switch(PlaybackState.valueOf(stateName)) {
                // Preparing takes the title from the service, shows the pause button and resets
                // the seek bar and elapsed text to zero for the new track.
                case Preparing: 
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayButtons(true);
                    activity.showCurrentTime();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setElapsedText("0:00");
                    break;

                // Stopped zeroes the progress and shows play. It blanks the title only when the
                // stored text is non-null and is not the no_track placeholder, so the placeholder
                // stays visible.
                case Stopped: 
                    activity.resetProgress();
                    activity.updatePlayButtons(false);
                    activity.showCurrentTime();
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing: 
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    activity.showCurrentTime();
                    break;

                // Paused keeps the elapsed text but starts the ticker's blink, which the next
                // Preparing, Stopped or Playing stops through showCurrentTime.
                case Paused: 
                    activity.updatePlayButtons(false);
                    activity.pauseProgressTicker();
                    break;

                default:
                    break;
                }
                // Every handled state redraws the rows, so the list reflects the new playback
                // state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. The elapsed text is updated even
                    // when the seek bar is absent.
                    position = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setElapsedText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. A real text that
                // arrives while the service is stopped is blanked instead, unless the stored title
                // is null or already the placeholder.
                if(nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                    String text = "";
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = text;
                }
                activity.setTrackTitle(nowPlaying);
            } else
            if(!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
                String errMsg = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if(errMsg != null) {
                    activity.setTrackTitle(errMsg);
                }
            }
        }
    }
    
    /**
     * The screen whose fields and methods each broadcast updates, set once by the constructor.
     */
    final Radio42414 activity;
    
    public Radio42414$AudioServiceReceiver(Radio42414 radio) {
        super();
        activity = radio;
    }
}
