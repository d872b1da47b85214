/*
 * Updates Radio42405's displayed position once, then reposts after one second while the service is
 * playing, so it keeps ticking until playback stops. The seek bar is updated when present, and the
 * time text is always set, showing 0:00 when the service reports -1.
 */
package com.mivorio.dev315366.app301216;

final class StreamProgressRunnable implements Runnable {

	final Radio42405 radio;

	StreamProgressRunnable(Radio42405 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTime(Radio42405.formatTime(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTime("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					// Reposts whatever radio.progressRunnable holds, through the seek bar.
					this.radio.seekBar.postDelayed(
							this.radio.progressRunnable, 1000L);
				}
			} else {
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setCurrentTime(Radio42405.formatTime(position));
				} else {
					this.radio.setCurrentTime("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					// Without a seek bar, currentTimeView must be non-null while playing, because
					// the repost goes through it.
					this.radio.currentTimeView.postDelayed(
							this.radio.progressRunnable, 1000L);
				}
			}

		}
	}
}
