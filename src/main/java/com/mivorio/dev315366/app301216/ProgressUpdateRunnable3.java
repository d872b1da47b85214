/*
 * Refreshes the seek bar and elapsed-time label from the player's position, and reposts itself
 * every second while the service is playing; once playback stops the chain ends.
 */
package com.mivorio.dev315366.app301216;

final class ProgressUpdateRunnable3
  implements Runnable
{
  final Radio42410 activity;

  ProgressUpdateRunnable3(Radio42410 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int position = this.activity.audioService.getPosition();
        // -1 means no position: the bar still gets -1, but the label shows 0:00 instead of a
        // formatted time.
        if (position != -1)
        {
        	this.activity.seekBar.setProgress(position);
        	this.activity.setCurrentTime(Radio42410.formatTime(position));
        }
        else
        {
        	this.activity.seekBar.setProgress(position);
        	this.activity.setCurrentTime("0:00");
        }
        // positionUpdater is posted 1000 ms later only while playing, so a paused or stopped
        // service ends the updates.
        if (this.activity.audioService.isPlaying())
        	this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
      }
      else
      {
        // Without a seek bar, only the time label is updated and reposted through.
        int position = this.activity.audioService.getPosition();
        if (position != -1)
          this.activity.setCurrentTime(Radio42410.formatTime(position));
        else
        	this.activity.setCurrentTime("0:00");
        if (this.activity.audioService.isPlaying())
        	this.activity.timeCurrentView.postDelayed(this.activity.positionUpdater, 1000L);
      }
    }
  }
}
