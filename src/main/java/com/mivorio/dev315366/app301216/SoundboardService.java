/*
 * Plays soundboard clips as an AudioService whose intents use soundboard-specific action strings.
 * onStartCommand maps each action to a base-class playback call, and play restarts a clip that is
 * already playing. onPrepared marks playback as playing, shows the track in the notification and
 * starts the player. The remote-control hooks and track callbacks do nothing here, and audio focus
 * is requested for the music stream.
 */
package com.mivorio.dev315366.app301216;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs once the player is prepared; the notification shows the track title followed by the
		// localized playing text.
		this.setPlaybackState(PlaybackState.Playing);
		this.updateNotification(this.getTrackTitle() + " (" + getString(com.mivorio.dev315366.app301216.R.string.audio_notification_playing) + ")");
		this.startPlayer();
	}

	@Override
    final void play(Intent intent) {
        // Restart the sound from the beginning if it is already playing
        if ((this.playbackState == PlaybackState.Playing) &&
                (this.player != null) && this.player.supports(PlayerCapability.SEEK_TO)) {
            this.player.seekTo(0);
        }
        // The base play then handles the intent, so a repeated play restarts the clip from 0 ms; a
        // player without seek support is passed on as it is.
        super.play(intent);
	}

	@Override
	protected final void trackStarted(String tag) {
	}
	
	@Override
	protected final void trackAdded(String tag, long addTime) {
		
	}
	
	@Override
	final int getNotificationId() {
		return 1;
	}

	@Override
	final int getServiceType() {
		return 2;
	}
	
	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev315366.app301216.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev315366.app301216.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev315366.app301216.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev315366.app301216.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev315366.app301216.soundboard.action.REWIND";
	}
	
	@Override
	protected final void registerRemoteControl() {
	}
	
	@Override
	protected final void unregisterRemoteControl() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder wrapping this service.
		return new LocalServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action matching none below, does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (this.getPlayAction().equals(action)) {
                this.play(intent);
            }
            else if (this.getPauseAction().equals(action)) {
                this.pause(true);
            }
            else if (this.getSkipAction().equals(action)) {
            	this.skip();
            }
            else if (this.getStopAction().equals(action)) {
            	this.stop();
            }
            else if (this.getRewindAction().equals(action)) {
            	this.rewind();
            }
            else if ("com.mivorio.dev315366.app301216.soundboard.action.URL".equals(action)) {
                this.playUrl(intent);
            }
            else if ("com.mivorio.dev315366.app301216.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
            	this.pauseIfPlaying();
            }
            else if ("com.mivorio.dev315366.app301216.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
            	this.playIfPaused(intent);
            }
        }

        // START_NOT_STICKY tells the system not to recreate the service if it is killed with no
        // pending start intents.
        return START_NOT_STICKY;
	}

	@Override
	protected final void updateRemoteControlState() {
	}
	
	@Override
	protected final void updateRemoteControlMetadata() {
	}

	@Override
	final void requestAudioFocus() {
        // Focus is requested only when it is not already held; if the request fails, audioFocus
        // keeps its old value and a later call tries again.
        if (this.audioFocus != AudioFocus.Focused) {
            if ((this.audioFocusHelper != null) && this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                this.audioFocus = AudioFocus.Focused;
            }
        }
    }
}
