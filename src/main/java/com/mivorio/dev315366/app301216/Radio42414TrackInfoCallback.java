/*
 * Receives the tags loaded for one AudioItem and copies them, with the item's title and
 * description, into the Radio42414 track info fields, then swaps the progress dialog for the info
 * dialog.
 */
package com.mivorio.dev315366.app301216;

/**
 * Closes dialog 3, fills the track fields from the item and the tags read from the file or asset,
 * and shows dialog 2. Null info leaves artist, album and year empty; the shoutcast text is always
 * cleared.
 */
final class Radio42414TrackInfoCallback implements TrackInfoListener {

	final Radio42414 radio;

	final AudioItem item;

	Radio42414TrackInfoCallback(Radio42414 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = info != null ? info.getArtist() : "";
		this.radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		this.radio.trackInfoYear = info != null ? info.getYear() : "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Offset 0 makes ScrollToBottomRunnable open the new text at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Clearing trackInfoTask drops the activity's reference to the finished lookup.
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
	}
}
