package com.mivorio.dev315366.app301216;

final class Radio42408TrackResetRunnable implements Runnable {
    final Radio42408 radio;
    final AudioItem item;

    Radio42408TrackResetRunnable(Radio42408 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast text
     * are all reset to empty strings.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfo = null;
        this.radio.trackInfoLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
