package com.mivorio.dev315366.app301216;

/**
 * Shows dialog 2 with only the item's title and description; every other track field is empty.
 * Unlike MetadataLoadedCallback, the lookup task is cleared before the fields are set.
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
		this.radio.removeDialog(Radio42404.DIALOG_GETTING_TRACK_INFO);
		this.radio.pendingItem = null;
		this.radio.pendingTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(Radio42404.DIALOG_TRACK_INFO);
	}
}
