package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with track tags fetched for one item.
 */
final class SecondTrackInfoCallback
  implements TrackInfoListener
{
  final Radio42411 activity;
  final AudioItem item;

  SecondTrackInfoCallback(Radio42411 paramMainActivity, AudioItem paramAudioItem)
  {
    this.activity = paramMainActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
	this.activity.removeDialog(3);
    this.activity.pendingTrackItem = null;
    TrackInfo localTrackInfo = paramTrackInfo;
    this.activity.trackInfoTitle = this.item.getTitle();
    // Null info leaves artist, album and year as empty strings, not null.
    if (localTrackInfo != null)
    {
      this.activity.trackInfoArtist = localTrackInfo.getArtist();
      this.activity.trackInfoAlbum = localTrackInfo.getAlbum();
      this.activity.trackInfoYear = localTrackInfo.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // Stream statistics are cleared so none from an earlier stream remain in the shared fields.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoTask = null;
    this.activity.showDialog(2);
  }
}
