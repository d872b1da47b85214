/*
 * UI-thread runnable that replaces a failed track info lookup with a minimal info dialog.
 */
package com.mivorio.dev315366.app301216;

/**
 * Posted when the asset cannot be opened: shows dialog 2 with only the item's title and
 * description; every other track field is empty.
 */
final class FileInfoErrorRunnable implements Runnable {

	final Radio42414 radio;

	final AudioItem item;

	FileInfoErrorRunnable(Radio42414 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Removes the waiting dialog before the info dialog opens, so the two never show together.
		this.radio.removeDialog(3);
		// Clearing the pending item and the task tells LoadingCancelListener that no lookup is
		// running.
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Scroll position resets so the new text is shown from its top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
