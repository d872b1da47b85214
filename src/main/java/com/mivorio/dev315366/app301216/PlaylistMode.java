/*
 * Read by moveToNext: SHUFFLE picks random tracks, and SEQUENTIAL steps through them in order.
 */
package com.mivorio.dev315366.app301216;

// The order a playlist plays in, stored by name under "PLAYLIST_MODE".
enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
