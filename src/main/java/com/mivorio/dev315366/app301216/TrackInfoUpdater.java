package com.mivorio.dev315366.app301216;

final class TrackInfoUpdater implements Runnable
{

    final Radio42411 radio;

    final AudioItem item;

    TrackInfoUpdater(final Radio42411 radio, final AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows only the item's title and description. The other fields are blanked so values from an
     * earlier item never show.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2) so the dialog opens already marked as showing.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
