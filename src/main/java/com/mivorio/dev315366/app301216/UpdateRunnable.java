/*
 * Progress updater for Radio42413. It reads the service position once and writes it to both the
 * seek bar and the time text. Nothing is rescheduled when audioService is null or playback has
 * stopped, so the loop ends by itself and has to be posted again to restart.
 */
package com.mivorio.dev315366.app301216;

/**
 * Updates the seek bar and elapsed time, then reposts timeUpdater every 1000 ms while the service
 * is playing. A position of -1 shows "0:00".
 */
final class UpdateRunnable implements Runnable {

    final Radio42413 radio;

    UpdateRunnable(Radio42413 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // -1 is the position the service reports with no current track (AudioServiceTest
            // checks this after stop), and it is shown as 0:00 instead of being formatted.
            radio.setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying()) {
                // The repost goes through the seek bar, or else through the time text.
                if (radio.seekBar != null) {
                    // Whichever view posts it, the runnable runs on the main thread; when both
                    // views are null the chain ends here.
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                } else if (radio.currentTimeText != null) {
                    radio.currentTimeText.postDelayed(radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
