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
     * Shows only the title and path. Every other field is blanked so values from a previous item
     * never remain.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.hideProgressIndicator();
        radio.updatePlaybackUi();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackPath = item.getPath();
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
