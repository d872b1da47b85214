/*
 * Shows the playback position as text and, when there is a seek bar, as progress. While the
 * service reports playing, the runnable reposts itself every second, so updates stop on their own
 * once playback stops.
 */
package com.mivorio.dev315366.app301216;

final class Radio42409ProgressRunnable implements Runnable {
    final Radio42409 radio;

    Radio42409ProgressRunnable(Radio42409 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            String str;
            int currentPosition;
            if (this.radio.seekBar != null) {
                currentPosition = this.radio.audioService.getPosition();
                // -1 means there is no position. The seek bar is still given -1, and the time
                // shows 0:00.
                if (currentPosition != -1) {
                    this.radio.seekBar.setProgress(currentPosition);
                    this.radio.setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    this.radio.seekBar.setProgress(currentPosition);
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Posts on the seek bar, so the next update runs on that view's thread about
                    // 1000 ms later.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, only the time text is updated, and the next run is posted on
                // currentTimeView.
                currentPosition = this.radio.audioService.getPosition();
                if (currentPosition != -1) {
                    str = TimeFormatter.format(currentPosition);
                } else {
                    str = "0:00";
                }
                this.radio.setCurrentTime(str);
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000);
                }
            }
        }
    }
}
