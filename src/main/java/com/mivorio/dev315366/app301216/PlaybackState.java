/*
 * The four states of the player, from preparing to paused.
 */
package com.mivorio.dev315366.app301216;

// The player's state, sent by name in the audio service's STATE extra.
enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
