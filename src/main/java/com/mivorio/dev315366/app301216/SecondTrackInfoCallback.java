/*
 * Fills a Radio42411 activity's track-info fields from a track info result for one item and shows
 * dialog 2. The title always comes from the item; artist, album and year come from trackInfo, or
 * are blank when it is null.
 */
package com.mivorio.dev315366.app301216;

final class SecondTrackInfoCallback
  implements TrackInfoListener
{
  final Radio42411 activity;
  final AudioItem item;

  SecondTrackInfoCallback(Radio42411 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
	this.activity.removeDialog(3);
    this.activity.pendingTrackItem = null;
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
    // Blanked so status text from a metadata callback does not carry over.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // pendingTrackItem and trackInfoTask are both null before showDialog(2), marking the lookup
    // finished.
    this.activity.trackInfoTask = null;
    this.activity.showDialog(2);
  }
}
