/*
 * Turns stream metadata for one item into a Radio42411 activity's track-info fields and opens
 * dialog 2. Each call first removes dialog 3 and drops pendingTrackItem. With no metadata only the
 * item's title and description show; otherwise the song title and a multi-line status block from
 * string resources are added. Both paths zero trackInfoScrollY, set showingTrackInfo and null
 * trackInfoTask before showDialog(2).
 */
package com.mivorio.dev315366.app301216;

final class SecondPlayerMetadataCallback
  implements MetadataListener2
{
  final Radio42411 activity;
  final AudioItem item;

  SecondPlayerMetadataCallback(Radio42411 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrackItem = null;
    // Null and the shared empty instance, compared by reference, both take the plain path.
    if ((metadata == null) || (metadata == StreamMetadata.empty()))
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
      return;
    }
    String separator = System.getProperty("line.separator");
    // A non-empty song title is appended after a blank line; e.g. Station and Song give Station,
    // an empty line, Song.
    if (metadata.getSongTitle().length() > 0)
      this.activity.trackInfoTitle = (this.item.getTitle() + separator + separator + metadata.getSongTitle());
    else
      this.activity.trackInfoTitle = this.item.getTitle();
    // Status 0 shows offline and any other value online; the lines after it give current with
    // unique listeners, peak, max and bitrate.
    this.activity.trackInfoShoutcast = new StringBuilder()
      .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
        : this.activity.getString(R.string.metadata_status_offline))
      .append(separator).append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
      .append(separator).append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
      .append(separator).append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
      .append(separator).append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
      .toString();
    // These stay blank on this path, since stream metadata supplies no artist, album or year.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoTask = null;
    this.activity.showDialog(2);
  }
}
