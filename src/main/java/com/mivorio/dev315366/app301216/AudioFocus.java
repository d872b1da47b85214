/*
 * AudioService's startPlayer pauses on NoFocusNoDuck, plays quietly on NoFocusCanDuck and plays at
 * full volume when Focused.
 */
package com.mivorio.dev315366.app301216;

// Whether the audio service holds audio focus, and if not, whether it may play on at low volume.
enum AudioFocus {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
