/*
 * Refreshes the seek bar and current-time text from the service's playback position. While the
 * service is playing, it reposts timeUpdater after 1000 ms through the seek bar, or through
 * currentTimeView when there is no seek bar. Once playback stops, the repost chain ends after one
 * final update.
 */
package com.mivorio.dev315366.app301216;

final class ProgressUpdater implements Runnable
{
  ProgressUpdater(Radio42407 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService != null) {
      if (this.radio.seekBar != null) {
        int position = this.radio.audioService.getPosition();
        // A position of -1 shows "0:00" instead of formatted time.
        if (position != -1) {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime(TimeFormatter.format(position));
        }
        else {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime("0:00");
        }if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
      }
      else {
        // Without a seek bar, the repost uses currentTimeView, which must then be non-null while
        // playing.
        int position = radio.audioService.getPosition();
        if (position != -1) {
          this.radio.setCurrentTime(TimeFormatter.format(position));
        } else {
          this.radio.setCurrentTime("0:00");
        }if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
        }
      }
    }
  }

  private final Radio42407 radio;
}
