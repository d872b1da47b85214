/*
 * Holds the MIME types that mark a response as an HLS playlist rather than an audio stream.
 */
package com.mivorio.dev315366.app301216;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * The HLS (M3U8) playlist format. A stream URL that answers with one of its MIME types is a
 * playlist file, not audio, so IcyMetadataTask finds no stream metadata there.
 */
final class MediaPlaylist {
    /**
     * Unmodifiable, so callers cannot change the shared list of types.
     */
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "application/vnd.apple.mpegurl", "application/x-mpegurl"));

    /**
     * Private, so the class is only a holder for the constant.
     */
    private MediaPlaylist() {
    }
}
