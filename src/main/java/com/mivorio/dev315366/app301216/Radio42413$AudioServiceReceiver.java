/*
 * Passes playback broadcasts from the audio service on to the owning Radio42413 screen, and acts
 * only while that service is playing this screen's playlist. STATE_CHANGED sets the play/pause
 * buttons, the blinking time display and the title, then redraws the list. POSITION_CHANGED moves
 * the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line.
 * The activity registers it in onStart and unregisters it in onStop, so it only touches the
 * activity's views between those two calls.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42413$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and service handle every branch reads and writes; it is fixed by the
     * constructor.
     */
    final Radio42413 activity;

    public Radio42413$AudioServiceReceiver(Radio42413 radio42413) {
        this.activity = radio42413;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped when the service is on a different playlist, so playback started
        // from another screen cannot overwrite this title, seek bar or buttons.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender has to
                // include a valid PlaybackState name.
                switch (PlaybackState.valueOf(stringExtra)) {
                    // While a track is being prepared the pause button already shows, and the
                    // position restarts at zero before the first POSITION_CHANGED broadcast
                    // arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTimer();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Playing:
                        this.activity.updatePlaybackInfo();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTimer();
                        break;
                    // Paused is the only state that starts the blinking timer; Preparing, Playing
                    // and Stopped stop it, which also makes the time text visible again.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressTimer();
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTimer();
                        // On stop the title is cleared unless it is null or already shows the
                        // no-track string, so that placeholder survives a stop.
                        if (!(this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The adapter redraws its rows after every handled state change, including states
                // that fall to the default case.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text changes; a missing SEEK_POSITION extra
                // counts as position 0 on both paths.
                if (this.activity.seekBar != null) {
                    int intExtra = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setTimeText(TimeFormatter.format(intExtra));
                } else {
                    this.activity.setTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A real text is blanked when
                // the service is stopped and the title holds something other than no-track, so a
                // stopped player does not bring back stale track text.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)) {
            } else {
                // The title shows the error message as given; a broadcast without a message leaves
                // the title unchanged.
                if ("com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
