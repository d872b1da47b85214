/*
 * Receives a track-info lookup result for one item. It removes dialog 3, fills artist, album and
 * year from the result next to the item's title and description, clears the server block and
 * loadTask, and shows dialog 2.
 */
package com.mivorio.dev315366.app301216;

final class TrackInfoCallback2 implements TrackInfoListener
{
  TrackInfoCallback2(Radio42407 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    radio.removeDialog(3);
    radio.gettingTrackInfo = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with only the title and description filled in.
    if (info != null) {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // The server block is always empty on this path; only the live metadata callback fills it.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // Reset so ScrollRunnable2 opens the dialog at the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.loadTask = null;
    radio.showDialog(2);
  }

  private final Radio42407 radio;
  private final AudioItem item;
}
