/*
 * Fills the track info fields from stream metadata and shows dialog 2. With metadata, the title
 * gains the current song and the shoutcast text lists status, listener counts and bitrate. Without
 * it, only the item's title is shown and the shoutcast text is blank.
 */
package com.mivorio.dev315366.app301216;

final class Radio42409MetadataCallback implements MetadataListener2 {
    final Radio42409 radio;
    final AudioItem item;

    Radio42409MetadataCallback(Radio42409 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        String shoutcast;
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // Compares with StreamMetadata.empty() by reference, so only that exact instance, or null,
        // counts as no metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String title = this.item.getTitle();
            // The song title goes after two line separators; on a system using newlines, a station
            // titled Station playing Song gives "Station\n\nSong". An empty song title leaves the
            // item title as is.
            if (metadata.getSongTitle().length() > 0) {
                title = title + System.getProperty("line.separator");
                title = title + System.getProperty("line.separator");
                title = title + metadata.getSongTitle();
            }
            this.radio.trackInfoTitle = title;
            // A status of 0 counts as offline; any other value counts as online.
            if (metadata.getStatus() != 0) {
                shoutcast = this.radio.getString(R.string.metadata_status_online);
            } else {
                shoutcast = this.radio.getString(R.string.metadata_status_offline);
            }
            // Builds five lines joined by line separators: status, current and unique listeners,
            // peak listeners, max listeners, then bitrate, with no trailing separator.
            shoutcast = shoutcast + System.getProperty("line.separator");
            shoutcast = (shoutcast + this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))) + System.getProperty("line.separator");
            shoutcast = (shoutcast + this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))) + System.getProperty("line.separator");
            shoutcast = (shoutcast + this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))) + System.getProperty("line.separator");
            this.radio.trackInfoShoutcast = shoutcast + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        // Stream results carry no tag data here, so these fields are blanked instead of keeping
        // values from a previous track.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
    }
}
