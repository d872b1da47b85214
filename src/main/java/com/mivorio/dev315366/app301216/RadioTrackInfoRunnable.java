package com.mivorio.dev315366.app301216;

/**
 * Shows track info with only the title and path, without waiting for any lookup result.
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
        Radio42406.access$4200(radio);
        // Called before the fields are filled here, whereas the lookup callback calls it after.
        Radio42406.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        // Every field except title and path is reset, so stale values are never shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoPath = item.getPath();
        Radio42406.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
