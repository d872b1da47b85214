/*
 * Keeps the Radio42414 playback position display current. Each run reads the service position and
 * pushes it to the seek bar and the elapsed text. While the service is still playing, it schedules
 * the activity's stored progressUpdater again.
 */
package com.mivorio.dev315366.app301216;

/**
 * Updates the seek bar and elapsed time, then reposts itself every 1000 ms while the service is
 * playing. Reposting stops once playback stops.
 */
final class Radio42414ProgressUpdater implements Runnable {

	final Radio42414 radio;

	Radio42414ProgressUpdater(Radio42414 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int position = this.radio.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the time shows "0:00".
			if (this.radio.seekBar != null) {
				this.radio.seekBar.setProgress(position);
			}
			if (position != -1) {
				// TimeFormatter turns the position into the elapsed text; -1 never reaches it.
				this.radio.setElapsedText(TimeFormatter.format(position));
			} else {
				this.radio.setElapsedText("0:00");
			}

			// The repost goes through the seek bar, or without one through currentTimeView, so
			// that view must exist then.
			if (this.radio.audioService.isPlaying()) {
				if (this.radio.seekBar != null) {
					// It posts radio.progressUpdater, not this, so only the instance stored in
					// that field keeps repeating.
					this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
				} else {
					this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
