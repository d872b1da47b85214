package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with only the item's title and path; every other track field is empty. Unlike
 * MetadataLoadedCallback, resetTrackInfo runs before the fields are set.
 */
final class ShowInfoDialogRunnable implements Runnable {

	final Radio42404 radio;

	final AudioItem item;

	ShowInfoDialogRunnable(Radio42404 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio42404.clearTrackInfo(this.radio);
		Radio42404.resetTrackInfo(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoPath = this.item.getPath();
		Radio42404.updateDetails(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
