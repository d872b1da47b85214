/*
 * Callback for Radio42413 that runs when a stream metadata lookup for one item finishes. It first
 * closes dialog 3 and clears pendingTrackItem, so no lookup stays pending. It then builds the
 * title and an optional Shoutcast summary, blanks the tag fields and resets the scroll offset to
 * the top. It nulls trackInfoLoader just before showing the dialog.
 */
package com.mivorio.dev315366.app301216;

/**
 * Fills the track info fields from stream metadata, then clears the lookup task and shows dialog
 * 2.
 */
final class RadioMetadataUpdateListener implements MetadataListener2
{
    final Radio42413 radio;

    final AudioItem item;

    RadioMetadataUpdateListener(final Radio42413 radio, final AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;

        // empty() is checked by reference, so this branch catches null and that exact instance
        // only; any other metadata object goes on to the summary.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            final String newline = System.getProperty("line.separator");
            // An empty song title leaves the item title alone. A non-empty one is appended after
            // two line separators, so "Jazz FM" and "Tune" give "Jazz FM", a blank line, "Tune".
            if (metadata.getSongTitle().length() > 0)
            {
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            final StringBuilder shoutcastBuilder = new StringBuilder();
            // Any nonzero status reads as online, and zero reads as offline.
            shoutcastBuilder.append(metadata.getStatus() != 0
                                                                   ? radio
                                                                           .getString(R.string.metadata_status_online)
                                                                   : radio
                                                                           .getString(R.string.metadata_status_offline));
            shoutcastBuilder.append(newline);

            // This resource takes two arguments, current listeners then unique listeners.
            shoutcastBuilder.append(radio.getString(R.string.metadata_current_listeners,
                                                    metadata.getCurrentListeners(),
                                                    metadata.getUniqueListeners()));
            shoutcastBuilder.append(newline);

            shoutcastBuilder.append(radio.getString(R.string.metadata_peak_listeners,
                                                    metadata.getPeakListeners()));
            shoutcastBuilder.append(newline);

            shoutcastBuilder.append(radio.getString(R.string.metadata_max_listeners,
                                                    metadata.getMaxListeners()));
            shoutcastBuilder.append(newline);

            // The bitrate is the last line and gets no trailing separator.
            shoutcastBuilder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = shoutcastBuilder.toString();
        }
        // Metadata carries no tag fields, so these are blanked and values from an earlier item
        // cannot show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes the dialog open scrolled to the top rather than at an earlier offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
