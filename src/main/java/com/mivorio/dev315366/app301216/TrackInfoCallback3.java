/*
 * Fills the Radio42410 activity's track-info fields from a track info result for one item and
 * shows dialog 2. The title always comes from the item; artist, album and year come from
 * trackInfo, or are blank when it is null.
 */
package com.mivorio.dev315366.app301216;

final class TrackInfoCallback3
  implements TrackInfoListener
{
  final Radio42410 activity;
  final AudioItem item;

  TrackInfoCallback3(Radio42410 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Radio42410.clearPendingTrackInfoItem(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // Blanked so status text left by a metadata callback does not carry over.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Radio42410.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    // The load task and pending item are cleared before showDialog(2), marking the lookup
    // finished.
    Radio42410.clearInfoLoadTask(this.activity);
    this.activity.showDialog(2);
  }
}
