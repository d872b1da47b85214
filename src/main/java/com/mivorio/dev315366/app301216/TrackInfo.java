/*
 * Immutable value made of six tag strings, with getters only for artist, album and year. The
 * shared EMPTY instance comes from a MetadataBuilder with nothing set, so its values are whatever
 * that builder gives by default.
 */
package com.mivorio.dev315366.app301216;

/**
 * The tags of an audio file, made by MetadataBuilder. No field is null.
 */
final class TrackInfo {
    /**
     * Built once when the class loads, so empty() always returns this same object.
     */
    private static final TrackInfo EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    // The "no tags" result of a failed lookup; callers may compare with it by reference.
    static TrackInfo empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
