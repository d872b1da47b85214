/*
 * Clears any pending lookup state (dialog 3, gettingTrackInfo and loadTask) and blanks artist,
 * album, year and the server block. It then sets the title, description and a zero scroll offset,
 * marks the info as showing and displays dialog 2.
 */
package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with only the item's title and description, without any lookup.
 */
final class ShowTrackInfoRunnable implements Runnable
{
  ShowTrackInfoRunnable(Radio42407 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.gettingTrackInfo = null;
    radio.loadTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // Scroll offset 0 means ScrollRunnable2 places the dialog at the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // Shown last, after every field is set.
    radio.showDialog(2);
  }

  private final Radio42407 radio;
  private final AudioItem item;
}
