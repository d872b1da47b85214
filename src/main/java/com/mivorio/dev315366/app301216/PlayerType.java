/*
 * Offers two choices, STREAM or DOWNLOAD, which are read back by their names.
 */
package com.mivorio.dev315366.app301216;

// The default play mode of the settings screen, stored by name under "DEFAULT_PLAY_MODE".
enum PlayerType {
    STREAM,
    DOWNLOAD
}
