/*
 * Handles a finished track-info lookup for Radio42405 through its static helpers. It removes
 * dialog 3 and clears the pending item. It fills in title, artist, album, year and description,
 * empties the status text, resets the scroll offset, clears the info task and shows dialog 2.
 */
package com.mivorio.dev315366.app301216;

final class TrackInfoCallback
    implements TrackInfoListener
{

    final Radio42405 radio;
    final AudioItem item;

    TrackInfoCallback(Radio42405 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio42405.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with only the title and description filled in.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The status text is emptied so that a value from an earlier result is not left in the
        // dialog.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio42405.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio42405.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
