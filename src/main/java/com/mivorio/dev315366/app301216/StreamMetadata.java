/*
 * Immutable holder for the six integer counters and the song title that StreamMetadataTask parses
 * from a status line. The one shared EMPTY instance stands for a failed lookup.
 */
package com.mivorio.dev315366.app301216;

/**
 * A live stream's server statistics, as the SHOUTcast-style status page /7.html gives them:
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
final class StreamMetadata {
    /**
     * Holds six zeros and an empty title, and is built once so that empty() always returns the
     * same object, which reference comparison relies on.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(new int[6], "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    // The six numbers in the status page's order, then the song title.
    StreamMetadata(int[] numbers, String songTitle) {
        // The array needs at least six entries or this throws ArrayIndexOutOfBoundsException;
        // extra entries are ignored, and the ints are copied out, so later changes to the array do
        // not reach this object.
        currentListeners = numbers[0];
        status = numbers[1];
        peakListeners = numbers[2];
        maxListeners = numbers[3];
        uniqueListeners = numbers[4];
        bitrate = numbers[5];
        this.songTitle = songTitle;
    }

    // The result of a failed lookup; callers compare with it by reference.
    static StreamMetadata empty() {
        return EMPTY;
    }

    // Non-zero when the server has a source, i.e. the station is on the air.
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    // In kbit/s.
    int getBitrate() {
        return bitrate;
    }

    // Never null.
    String getSongTitle() {
        return songTitle;
    }
}
