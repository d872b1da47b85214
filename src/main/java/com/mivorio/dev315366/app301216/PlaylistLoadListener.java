/*
 * Callback for a track info lookup on Radio42412. It closes dialog 3, clears the pending track,
 * and copies artist, album and year from the result. It then blanks the Shoutcast text, resets the
 * scroll and opens dialog 2 with the item's title and description.
 */
package com.mivorio.dev315366.app301216;

final class PlaylistLoadListener implements TrackInfoListener
{
    final Radio42412 radio;

    final AudioItem item;

    PlaylistLoadListener(final Radio42412 radio, final AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        Radio42412.clearPendingTrack(radio);

        radio.trackInfoTitle = item.getTitle();
        // A null result blanks the three fields so values from an earlier item do not remain.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio42412.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio42412.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
