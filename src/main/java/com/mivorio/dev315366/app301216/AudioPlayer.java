/*
 * AudioService makes a new one for each item and passes false for a live stream, so that player
 * refuses seeking.
 */
package com.mivorio.dev315366.app301216;

import android.media.MediaPlayer;

/*
 * The audio service's player: a MediaPlayer for one item, which knows whether that item can seek
 * (a live stream cannot).
 */
final class AudioPlayer extends MediaPlayer {
    private final boolean seekable;

    AudioPlayer(boolean seekable) {
        this.seekable = seekable;
    }

    boolean supports(PlayerCapability capability) {
        // Only SEEK_TO depends on the flag; every other capability is always reported as
        // supported.
        return capability != PlayerCapability.SEEK_TO || seekable;
    }
}
