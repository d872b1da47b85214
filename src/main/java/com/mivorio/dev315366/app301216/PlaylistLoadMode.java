/*
 * AUTOMATIC is the only value and the default for builders and playlists.
 */
package com.mivorio.dev315366.app301216;

// How a playlist is loaded.
enum PlaylistLoadMode {
    AUTOMATIC
}
