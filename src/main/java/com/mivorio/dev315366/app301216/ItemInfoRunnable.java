/*
 * Replaces a pending track-info lookup with an info dialog built only from the item itself.
 */
package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with only the item's title and description; every other track field is blanked.
 */
final class ItemInfoRunnable
  implements Runnable
{
  final Radio42410 activity;
  final AudioItem item;

  ItemInfoRunnable(Radio42410 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed and the pending item and load task cleared first, so no lookup stays
    // attached once dialog 2 opens.
    this.activity.removeDialog(3);
    Radio42410.clearPendingTrackInfoItem(this.activity);
    Radio42410.clearInfoLoadTask(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Radio42410.resetTrackInfoScroll(this.activity);
    // The flag is set before showDialog(2) so it is already true while dialog 2 is up.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
