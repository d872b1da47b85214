/*
 * Handles a finished track-info lookup for Radio42404. It removes the getting-info dialog, fills
 * the radio's track-info fields from the item and the returned info, and shows the track-info
 * dialog. A null info gives empty artist, album and year, while the title and description always
 * come from the item.
 */
package com.mivorio.dev315366.app301216;

final class MetadataLoadedCallback implements TrackInfoListener {

	final Radio42404 radio;

	final AudioItem item;

	MetadataLoadedCallback(Radio42404 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(Radio42404.DIALOG_GETTING_TRACK_INFO);
		this.radio.pendingItem = null;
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

		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Resets the saved scroll offset to 0 so the new info starts at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Once pendingTask is null, TrackInfoCancelListener has no task left to cancel.
		this.radio.pendingTask = null;
		this.radio.showDialog(Radio42404.DIALOG_TRACK_INFO);
	}
}
