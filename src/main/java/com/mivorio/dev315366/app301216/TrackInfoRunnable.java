package com.mivorio.dev315366.app301216;

/**
 * Shows track info with only the title and description, without waiting for a lookup result.
 */
final class TrackInfoRunnable
    implements Runnable
{

    final Radio42405 radio;
    final AudioItem item;

    TrackInfoRunnable(Radio42405 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio42405.clearPendingTrackItem(radio);
        // Called before the fields are filled here, whereas the lookup callback calls it after.
        Radio42405.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // Every field other than title and description is reset, so stale values are never shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio42405.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
