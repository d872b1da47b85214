/*
 * AudioService creates one in onCreate and passes itself. requestFocus and abandonFocus register
 * this object as the listener, and each focus change becomes an AudioFocus value that is handed
 * back to the service.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.media.AudioManager;

// Asks the AudioManager for audio focus for the audio service and tells it of focus changes.
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        // Asks for lasting focus on the given stream; only a granted request returns true, so
        // after a refusal the service stays without focus.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.onAudioFocusChanged(AudioFocus.Focused);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            service.onAudioFocusChanged(AudioFocus.NoFocusCanDuck);
        } else {
            // Every other value, including a lasting or a transient loss, means no focus and no
            // ducking.
            service.onAudioFocusChanged(AudioFocus.NoFocusNoDuck);
        }
    }
}
