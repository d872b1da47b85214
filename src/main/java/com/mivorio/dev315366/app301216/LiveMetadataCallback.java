/*
 * Handles a live-stream metadata result for one item. It clears the pending lookup, builds the
 * track-info title and a multi-line server block into the activity's fields, and then shows dialog
 * 2.
 */
package com.mivorio.dev315366.app301216;

final class LiveMetadataCallback implements MetadataListener2
{
  LiveMetadataCallback(Radio42407 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    // Dialog 3 is removed and gettingTrackInfo is cleared on every result, including null.
    radio.removeDialog(3);
    radio.gettingTrackInfo = null;
    // The empty case is detected by identity with StreamMetadata.empty(), so only that shared
    // instance counts, not an equal copy.
    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    } else {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        // The song title follows after one blank line. For example, "Station" and "Song" give
        // "Station", an empty line, then "Song".
        radio.trackInfoTitle = (item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // Any nonzero status selects the online text; zero selects offline.
      String serverStatus = radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
      String currentListeners = radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
      String peakListeners = radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
      String maxListeners = radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
      String bitrate = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
      
      // Five lines are joined with the platform separator, with none after the last one.
      StringBuilder shoutCastBuilder = new StringBuilder();
      shoutCastBuilder.append(serverStatus);
      shoutCastBuilder.append(lineSeparator);
      shoutCastBuilder.append(currentListeners);
      shoutCastBuilder.append(lineSeparator);
      shoutCastBuilder.append(peakListeners);
      shoutCastBuilder.append(lineSeparator);
      shoutCastBuilder.append(maxListeners);
      shoutCastBuilder.append(lineSeparator);
      shoutCastBuilder.append(bitrate);
      radio.trackInfoShoutcast = shoutCastBuilder.toString();
    }
    // Live metadata has no artist, album or year, so these are blanked and earlier values do not
    // carry over.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // Resets the offset that ScrollRunnable2 scrolls to, so the dialog opens at the top.
    radio.trackInfoScrollY = 0;
    // All fields are set before showDialog(2), so the dialog reads the new values.
    radio.showingTrackInfo = true;
    radio.loadTask = null;
    radio.showDialog(2);
  }

  private final Radio42407 radio;
  private final AudioItem item;
}
