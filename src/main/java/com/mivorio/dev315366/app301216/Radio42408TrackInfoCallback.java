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
     * shows it, with title and path but blank artist, album and year.
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio42408.access$4200(this.radio);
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
        this.radio.trackInfoPath = this.item.getPath();
        Radio42408.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        Radio42408.access$5000(this.radio);
        this.radio.showDialog(2);
    }
}
