/*
 * Turns the audio service's broadcasts into updates on a Radio42410 screen. State changes switch
 * the play and pause buttons, the blinking time and the title. Position updates move the seek bar
 * and the time text, and now-playing text and error messages go to the title. The activity
 * registers this receiver in onStart and unregisters it in onStop. A broadcast changes nothing
 * unless the service holds the activity's playlist.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42410$AudioServiceReceiver extends BroadcastReceiver {
    final Radio42410 activity;

    public Radio42410$AudioServiceReceiver(Radio42410 activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is checked first, so broadcasts about another playlist, errors included, change
        // nothing on this screen.
        if(this.activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact constant name. A null extra throws NullPointerException
                // and an unknown name throws IllegalArgumentException, and either one escapes
                // onReceive.
                switch(PlaybackState.valueOf(state)) {
                    case Preparing: {
                        // Preparing: the title takes the service's text when the service is set,
                        // the buttons are set for playing, blinking stops, and the seek bar and
                        // time restart at 0.
                        if(this.activity.audioService != null) {
                            Radio42410.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }

                        Radio42410.showPlayButtons(this.activity, true);
                        Radio42410.stopProgressTimer(this.activity);
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        Radio42410.showCurrentTime(this.activity, "0:00");
                        break;
                    }
                    case Stopped: {
                        Radio42410.resetSeekBar(this.activity);
                        Radio42410.showPlayButtons(this.activity, false);
                        Radio42410.stopProgressTimer(this.activity);
                        // The title is blanked unless it already shows the no_track text or no
                        // title has been stored yet.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio42410.showTrackTitle(this.activity, "");
                        }
                        break;
                    }
                    case Playing: {
                        Radio42410.hasSeekBar();
                        Radio42410.hasTimeDisplay();
                        // Playing: updateNowPlaying refreshes the time and schedules the
                        // once-a-second position updates, and stopProgressTimer makes the time
                        // view visible again.
                        this.activity.updateNowPlaying();
                        Radio42410.showPlayButtons(this.activity, true);
                        Radio42410.stopProgressTimer(this.activity);
                        break;
                    }
                    case Paused: {
                        Radio42410.showPlayButtons(this.activity, false);
                        // Paused is the only state that starts the blinking time; each other named
                        // state stops it.
                        Radio42410.startProgressTimer(this.activity);
                        break;
                    }
                    default:
                        break;
                }

                // The list is redrawn after every state change, so the rows can reflect the new
                // state.
                BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The same position value feeds the seek bar and formatTime. Without a seek
                    // bar, only the time text changes.
                    int time = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(time);
                    Radio42410.showCurrentTime(this.activity, Radio42410.formatTime(time));
                }
                else {
                    Radio42410.hasTimeDisplay();
                    int time = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    Radio42410.showCurrentTime(this.activity, Radio42410.formatTime(time));
                }
            }
            else if("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio42410.hasNowPlayingText();
                String text = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is shown as the no_track string.
                if(text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                }
                else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    // Non-empty text is blanked while the service reports Stopped, unless the
                    // title is null or already shows no_track. This matches the Stopped case
                    // above.
                    text = "";
                }

                Radio42410.showTrackTitle(this.activity, text);
            }
            else if(!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this point. TRACK_CHANGED fails the first test and does
                // nothing, and an error without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    Radio42410.showTrackTitle(this.activity, errorMessage);
                }
            }
        }
    }
}
