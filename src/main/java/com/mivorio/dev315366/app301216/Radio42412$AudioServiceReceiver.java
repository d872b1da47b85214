/*
 * Updates a Radio42412 screen from the audio service's broadcasts. A broadcast is acted on only
 * while the service's playlist matches the activity's playlist. The action then picks the work:
 * STATE_CHANGED switches the play/pause buttons, the blinking time and the title, then redraws the
 * list. POSITION_CHANGED moves the seek bar and the elapsed time. NOW_PLAYING_TEXT_CHANGED sets
 * the title, and ERROR shows its message as the title. Every display change goes through the
 * activity's static helpers, which write the activity's shared statusText, seekBar and time view
 * fields.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42412$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio42412 activity;

    public Radio42412$AudioServiceReceiver(Radio42412 radio)
    {
        this.activity = radio;
    }

    /**
    * Some state changed, e.g. playback started/stopped/etc.
    * 
    * @param context
    *            The Context in which the receiver is running.
    * @param i
    *            The Intent being received.
    */
    @Override
    public void onReceive(Context context, Intent i)
    {
        String action = i.getAction();
        // Playback of some other playlist must not touch this screen, so every action, including
        // ERROR, is dropped unless the service holds a playlist matching this activity's.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = i.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                i.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // The state arrives as an enum name, so a missing or unknown name makes valueOf
                // throw instead of reaching the default branch.
                switch (PlaybackState.valueOf(stateName))
                {
                // A new track is starting: show its text, show the pause button, stop any blinking
                // and restart the seek bar and time at zero.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        Radio42412.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                    }
                    Radio42412.showPlayingButtons(activity, true);
                    Radio42412.resetTicker(activity);
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    Radio42412.showCurrentTime(activity, "0:00");
                    break;
                case Stopped:
                    Radio42412.resetPosition(activity);
                    Radio42412.showPlayingButtons(activity, false);
                    Radio42412.resetTicker(activity);
                    // The title is cleared only when it holds something other than the no_track
                    // text, so a "no track" message stays visible after stopping.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        Radio42412.showTrackTitle(activity, "");
                    }
                    break;
                // The time view stays shown, the position updater is rescheduled through
                // refreshPlaybackUi, and the pause button replaces play.
                case Playing:
                    Radio42412.isSeekBarEnabled();
                    Radio42412.isElapsedTimeEnabled();
                    activity.refreshPlaybackUi();
                    Radio42412.showPlayingButtons(activity, true);
                    Radio42412.resetTicker(activity);
                    break;
                // While paused, the time view blinks instead of being reset.
                case Paused:
                    Radio42412.showPlayingButtons(activity, false);
                    Radio42412.pauseTicker(activity);
                    break;
                default:
                    break;
                }
                // Rows show per-track playback state, so the whole list is redrawn after any state
                // change, including one the switch ignores.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action))
            {
                // Without a seek bar the elapsed time is still updated; for example, a position of
                // 65000 goes through formatPosition before being shown.
                if (activity.seekBar != null)
                {
                    int position = i.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio42412.showCurrentTime(activity, Radio42412.formatPosition(position));
                }
                else
                {
                    Radio42412.isElapsedTimeEnabled();
                    int position = i.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    Radio42412.showCurrentTime(activity, Radio42412.formatPosition(position));
                }
            }
            else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Radio42412.isNowPlayingTextEnabled();
                String statusText = i.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no_track string. A non-empty text is blanked
                // when the service is stopped and the current title is not no_track, matching what
                // the Stopped branch leaves on screen.
                if (statusText == null || 0 == statusText.length())
                {
                    statusText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    statusText = "";
                }
                Radio42412.showTrackTitle(activity, statusText);
            }
            else if (!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action))
            {
                String message = i.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    Radio42412.showTrackTitle(activity, message);
                }
            }
        }
    }

}
