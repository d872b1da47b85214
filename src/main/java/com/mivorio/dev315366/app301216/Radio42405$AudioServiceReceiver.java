/*
 * Turns playback broadcasts from the audio service into updates on the radio activity's controls,
 * but only while the service is playing a list that matches the one the activity shows. State
 * changes switch the play and pause buttons, the blinking time text, the seek bar and the title,
 * then redraw the list. Position changes move the seek bar and time text, now-playing text changes
 * set the title, and errors show their message as the title. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42405$AudioServiceReceiver extends BroadcastReceiver {
    final Radio42405 activity;

    public Radio42405$AudioServiceReceiver(Radio42405 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or the activity's playlist is null, so
        // broadcasts that arrive before binding, or while the service plays a different list,
        // leave the screen untouched.
        if (this.activity.isPlayingThisPlaylist())
        {
            String extra;
            if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action))
            {
                extra = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing (null) or is not a PlaybackState
                // name, so the service must always send a valid state with this action.
                switch (PlaybackState.valueOf(extra))
                {
                    // Preparing shows the pause button early and resets the seek bar and time to
                    // 0:00, so the old track's position is not left on screen while the new one
                    // loads.
                    case Preparing:
                        if (this.activity.audioService != null)
                        {
                            Radio42405.setTrackTitleOf(this.activity, this.activity.audioService.getNowPlayingText());
                        }
                        Radio42405.updatePlayPauseButtonsOf(this.activity, true);
                        Radio42405.stopTimeBlinking(this.activity);
                        if (this.activity.seekBar != null)
                        {
                            this.activity.seekBar.setProgress(0);
                        }
                        Radio42405.setCurrentTimeOf(this.activity, "0:00");
                        break;

                    // The title is cleared only when it does not already hold the no_track
                    // placeholder, so that placeholder survives a stop.
                    case Stopped:
                        Radio42405.resetSeekBar(this.activity);
                        Radio42405.updatePlayPauseButtonsOf(this.activity, false);
                        Radio42405.stopTimeBlinking(this.activity);
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                            Radio42405.setTrackTitleOf(this.activity, "");
                        }
                        break;

                    case Playing:
                    {
                        Radio42405 activity = this.activity;
                        Radio42405 activity2 = this.activity;
                        // refreshPlaybackUi rereads the position and reposts the once-a-second
                        // progress tick; it sets the title only when trackTitleView is null.
                        this.activity.refreshPlaybackUi();
                        Radio42405.updatePlayPauseButtonsOf(this.activity, true);
                        Radio42405.stopTimeBlinking(this.activity);
                        break;
                    }

                    case Paused:
                        Radio42405.updatePlayPauseButtonsOf(this.activity, false);
                        // Paused is the only state that starts the time blinking; every other
                        // handled state stops it.
                        Radio42405.startTimeBlinking(this.activity);
                        break;

                    default:
                        break;
                }
                // Every state change redraws the list, because row contents can depend on the
                // playback state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action))
            {
                if (this.activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra counts as 0, and the same value feeds both the
                    // bar and the formatted time.
                    int progress = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(progress);
                    Radio42405.setCurrentTimeOf(this.activity, Radio42405.formatTime(progress));
                }
                else
                {
                    // Without a seek bar only the time text moves.
                    Radio42405 activity3 = this.activity;
                    int progress = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    Radio42405.setCurrentTimeOf(this.activity, Radio42405.formatTime(progress));
                }
            }
            else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Radio42405 activity4 = this.activity;
                extra = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // Non-empty text is normally shown as it is. A null or empty value becomes the
                // no_track placeholder.
                if (extra != null && extra.length() != 0)
                {
                    // When the service is stopped and the title shows something other than the
                    // placeholder, the new text is replaced by an empty title instead.
                    if (this.activity.audioService != null &&
                            this.activity.audioService.getState() == PlaybackState.Stopped &&
                            this.activity.statusText != null &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                    {
                        extra = "";
                    }
                }
                else
                {
                    extra = this.activity.getString(R.string.no_track);
                }
                Radio42405.setTrackTitleOf(this.activity, extra);
            }
            else if (!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action))
            {
                // The condition reduces to the ERROR action, so TRACK_CHANGED, although
                // registered, changes nothing here. A null message leaves the title as it was.
                extra = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if (extra != null)
                {
                    Radio42405.setTrackTitleOf(this.activity, extra);
                }
            }
        }
    }
}
