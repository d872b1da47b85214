package com.mivorio.dev315366.app301216;

final class Radio42408TrackInfoCallback implements TrackInfoListener {
    final Radio42408 radio;
    final AudioItem item;

    Radio42408TrackInfoCallback(Radio42408 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fills the track info fields from the loaded tags, then shows dialog 2. A null result still
     * shows it, with title and description but blank artist, album and year.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfo = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared here, so stream details from earlier never show beside
        // file tags.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
    }
}
