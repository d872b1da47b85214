package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with only the item's title and path, without any lookup.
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
    Radio42407.clearTrackInfo(radio);
    // Here the reset runs before the fields are filled, not after as in the callbacks.
    Radio42407.resetTrackInfoFields(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoPath = item.getPath();
    Radio42407.updateTrackInfoView(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  private final Radio42407 radio;
  private final AudioItem item;
}
