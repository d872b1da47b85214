/*
 * Relays AudioService broadcasts into the Radio42406 screen's controls. Each intent is ignored
 * unless isPlayingHere holds, so a service busy with another playlist never changes this screen.
 * State changes drive the play and pause buttons, the time display, the title and the list rows.
 * Position updates move the seek bar and time text, and now-playing text and error messages
 * replace the title.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42406$AudioServiceReceiver extends BroadcastReceiver {
    final Radio42406 radio;

    public Radio42406$AudioServiceReceiver(Radio42406 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isPlayingHere()) {
            if ("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
                // constant name, so the sender has to include a valid one.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.resumeTimeDisplay();
                        // On stop the title is blanked only when it holds something other than the
                        // no_track placeholder, so that placeholder stays visible.
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getTrackTitle());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.resumeTimeDisplay();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // Preparing zeroes the seek bar and time text before the new track reports
                        // any position.
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi refreshes the time text and, while the service plays,
                        // schedules the next position update one second later.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.resumeTimeDisplay();
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.pauseTimeDisplay();
                        break;
                    default:
                        break;
                }
                // List rows are redrawn after every state change so the adapter can show the new
                // state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The position extra defaults to 0 and is formatted by TimeFormatter in both
                    // branches; only the seek bar update is skipped when there is no seek bar.
                    int seek = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seek);
                    radio.setTimeText(TimeFormatter.format(seek));
                } else {
                    int seek = intent.getIntExtra("com.mivorio.dev315366.app301216.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seek));
                }
            } else if ("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no_track placeholder; real text is blanked
                // instead when the service is stopped and the title shows something other than
                // that placeholder.
                if ((title == null) || (title.length() == 0)) {
                    title = radio.getString(R.string.no_track);
                } else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    title = "";
                }
                radio.setTrackTitle(title);
            } else if (!"com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app301216.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is passed over; an ERROR with a message shows it as the title, and
                // one without a message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
