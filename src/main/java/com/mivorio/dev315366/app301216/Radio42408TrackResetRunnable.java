package com.mivorio.dev315366.app301216;

final class Radio42408TrackResetRunnable implements Runnable {
    final Radio42408 radio;
    final AudioItem item;

    Radio42408TrackResetRunnable(Radio42408 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and path. Artist, album, year and shoutcast text
     * are all reset to empty strings.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio42408.access$4200(this.radio);
        Radio42408.access$5000(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoPath = this.item.getPath();
        Radio42408.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
