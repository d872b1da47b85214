package com.mivorio.dev315366.app301216;

/**
 * Shows track info with only the title and description, without waiting for any lookup result.
 */
final class RadioTrackInfoRunnable
    implements Runnable
{

    final Radio42406 radio;
    final AudioItem item;

    RadioTrackInfoRunnable(Radio42406 radio42406, AudioItem audioitem)
    {
        radio = radio42406;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Cleared before the fields are filled here; the lookup callback clears it after.
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Every field except title and description is reset, so stale values are never shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
