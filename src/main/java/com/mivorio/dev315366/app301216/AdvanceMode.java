/*
 * Passed to Playlist.moveToNext: a skip sends MANUAL and a finished track sends AUTOMATIC.
 */
package com.mivorio.dev315366.app301216;

/*
 * Who moves a playlist on: the user (prev/next) or the player at the end of a track. Repeating
 * one track holds only an automatic advance.
 */
enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
