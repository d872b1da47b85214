/*
 * Fluent builder that gathers six tag strings and turns them into one TrackInfo.
 */
package com.mivorio.dev315366.app301216;

/**
 * Builds a TrackInfo from MediaMetadataRetriever's tags, any of which may be null; a null tag is
 * stored as "".
 */
final class MetadataBuilder {
    /**
     * Every field starts as "", so build() with no setter calls gives a TrackInfo of empty
     * strings.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * Turns a missing tag into "" so TrackInfo never holds null.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Each setter returns the builder for chaining; a second call for the same tag replaces the
     * first value.
     */
    MetadataBuilder title(String value) {
        title = orEmpty(value);
        return this;
    }

    MetadataBuilder artist(String value) {
        artist = orEmpty(value);
        return this;
    }

    MetadataBuilder album(String value) {
        album = orEmpty(value);
        return this;
    }

    MetadataBuilder year(String value) {
        year = orEmpty(value);
        return this;
    }

    MetadataBuilder duration(String value) {
        duration = orEmpty(value);
        return this;
    }

    MetadataBuilder genre(String value) {
        genre = orEmpty(value);
        return this;
    }

    TrackInfo build() {
        // Arguments go in the order title, artist, album, year, duration, genre, which must match
        // the TrackInfo constructor.
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
