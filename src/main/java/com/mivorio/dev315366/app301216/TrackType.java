/*
 * Maps playlist type tokens to entry kinds. parse first tries each token, ignoring case, and
 * guesses from the file name only when no token matches, so an explicit token always wins over the
 * file's extension.
 */
package com.mivorio.dev315366.app301216;

/*
 * The kind of a playlist entry, from the station's track_types array: a bundled asset, a remote
 * audio file, a live stream, or a remote M3U/PLS playlist that PlaylistBuilder expands.
 */
enum TrackType {
    ASSET("asset"),
    REMOTE_FILE("file"),
    LIVE_STREAM("stream"),
    REMOTE_PLAYLIST("playlist");

    final String token;

    TrackType(String token) {
        this.token = token;
    }

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    boolean isExpandable() {
        return this == REMOTE_PLAYLIST;
    }

    // A type token of the arrays; an unknown one is decided from the file: no URI scheme means
    // an asset, a .m3u or .pls URL a playlist, a URL of an audio file a remote file, else a stream.
    static TrackType parse(String typeToken, String file) {
        for (TrackType type : values()) {
            if (type.token.equalsIgnoreCase(typeToken)) {
                return type;
            }
        }
        // A null file counts as an asset, because the empty string holds no "://".
        String name = file == null ? "" : file.toLowerCase();
        if (!name.contains("://")) {
            return ASSET;
        } else if (name.endsWith(".m3u") || name.endsWith(".pls")) {
            return REMOTE_PLAYLIST;
        } else if (name.matches(".*\\.(mp3|ogg|m4a|aac|wav)")) {
            return REMOTE_FILE;
        }
        return LIVE_STREAM;
    }
}
