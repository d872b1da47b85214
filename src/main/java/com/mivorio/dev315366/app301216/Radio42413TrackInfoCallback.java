package com.mivorio.dev315366.app301216;

/**
 * Closes dialog 3, fills the track fields from the item and the loaded tags, and shows dialog 2.
 * Null info leaves artist, album and year empty; the shoutcast text is always cleared.
 */
final class Radio42413TrackInfoCallback implements TrackInfoListener {

    final Radio42413 radio;

    final AudioItem item;

    Radio42413TrackInfoCallback(Radio42413 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = (info != null) ? info.getArtist() : "";
        radio.trackInfoAlbum = (info != null) ? info.getAlbum() : "";
        radio.trackInfoYear = (info != null) ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
