package com.mivorio.dev315366.app301216;

/**
 * Posted when the item's asset cannot be opened: shows dialog 2 with only the item's title and
 * description; every other track field is empty.
 */
final class TrackInfoFailureRunnable implements Runnable {

    final Radio42413 radio;

    final AudioItem item;

    TrackInfoFailureRunnable(Radio42413 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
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
