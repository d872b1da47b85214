/*
 * Receives stream metadata for one AudioItem and fills the Radio42404 track info from it. The
 * title gets a song line when one is known, and a five-line listener summary is added. Without
 * usable metadata the title stands alone. It then removes the progress dialog, clears pendingItem
 * and pendingTask, and shows the track info dialog.
 */
package com.mivorio.dev315366.app301216;

/**
 * Shows stream metadata in dialog 2. Artist, album and year are always cleared.
 */
final class RemoteTrackInfoCallback implements MetadataListener2 {

	final Radio42404 radio;

	final AudioItem item;

	RemoteTrackInfoCallback(Radio42404 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.radio.removeDialog(Radio42404.DIALOG_GETTING_TRACK_INFO);
		// Clearing pendingItem comes before any field is filled, on every branch.
		this.radio.pendingItem = null;
		// Null metadata, or the StreamMetadata.empty() instance (compared by reference), gives the
		// item title alone and no shoutcast text.
		if (metadata != null
				&& metadata != StreamMetadata.empty()) {
			// The separator comes from the system properties, so the line breaks follow the
			// platform rather than a fixed character.
			String separator = System.getProperty("line.separator");
			// The song title follows a blank line, e.g. "Station" + separator + separator +
			// "Song".
			if (metadata.getSongTitle().length() > 0) {
				// getSongTitle is dereferenced here, so it must return a string, not null; an
				// empty one means no song is known.
				this.radio.trackInfoTitle = this.item.getTitle()
						+ separator + separator + metadata.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// Any non-zero status reads as online.
			String status = metadata.getStatus() != 0 ?
					this.radio.getString(R.string.metadata_status_online)
					: this.radio.getString(R.string.metadata_status_offline);
			// Five lines joined by the platform line separator, with no trailing separator:
			// status, current/unique listeners, peak, max, bitrate.
			this.radio.trackInfoShoutcast = new StringBuilder()
					.append(status).append(separator)
					.append(this.radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(this.radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(this.radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(this.radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}

		// Nothing from the metadata fills these fields, so they are emptied even when metadata was
		// present.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		// The description always comes from the item, never from the stream.
		this.radio.trackInfoDescription = this.item.getDescription();
		// Offset 0 opens the new info at the top once the scroll is restored.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Clearing pendingTask drops the activity's reference to the finished lookup.
		this.radio.pendingTask = null;
		this.radio.showDialog(Radio42404.DIALOG_TRACK_INFO);
	}
}
