package com.mivorio.dev315366.app301216;

final class RadioTrackInfoUpdater implements Runnable
{
    final Radio42412 radio;

    final AudioItem item;

    RadioTrackInfoUpdater(final Radio42412 radio, final AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows only the title and description. Every other field is blanked so values from a previous item
     * never remain.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio42412.clearPendingTrack(radio);
        Radio42412.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio42412.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
