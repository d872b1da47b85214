/*
 * Receives stream metadata for one item and fills Radio42406's track-info fields before opening
 * dialog 2. It first removes dialog 3 and clears pendingTrackInfoItem. It then builds the title
 * and the status text, resets artist, album and year, and clears infoLoadTask.
 */
package com.mivorio.dev315366.app301216;

final class MetadataCallback
    implements MetadataListener2
{

    final Radio42406 radio;
    final AudioItem item;

    MetadataCallback(Radio42406 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null and the shared empty metadata instance both fall back to the plain item title with
        // no status text.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line, giving title,
            // separator, separator, song title.
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // The status text has one value per line: online for any non-zero status and offline
            // otherwise, then current and unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, streammetadata.getCurrentListeners(), streammetadata.getUniqueListeners())).append(separator).append(radio.getString(R.string.metadata_peak_listeners, streammetadata.getPeakListeners())).append(separator).append(radio.getString(R.string.metadata_max_listeners, streammetadata.getMaxListeners())).append(separator).append(radio.getString(R.string.metadata_bitrate, streammetadata.getBitrate())).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset, so a later scroll restore starts the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoLoadTask = null;
        radio.showDialog(2);
    }
}
