/*
 * Holds only the list of playlist MIME types. The list is unmodifiable and the private constructor
 * prevents instances.
 */
package com.mivorio.dev315366.app301216;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * The XSPF playlist format. A stream URL that answers with one of its MIME types is a playlist
 * file, not audio, so IcyMetadataTask finds no stream metadata there.
 */
final class AudioPlaylist {
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "application/xspf+xml"));

    private AudioPlaylist() {
    }
}
