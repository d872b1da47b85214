/*
 * Refreshes the playback position display from the audio service and reposts radio.positionUpdater
 * after 1000 ms while playback continues. It updates both the seek bar and the time text, or only
 * the text when there is no seek bar. Nothing runs while no audio service is bound.
 */
package com.mivorio.dev315366.app301216;

final class ProgressUpdater2 implements Runnable
{

    final Radio42412 radio;

    ProgressUpdater2(final Radio42412 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                final int pos = radio.audioService.getPosition();
                // A position of -1 shows as "0:00". The seek bar still receives -1, which
                // ProgressBar clamps to its minimum.
                if (pos != -1)
                {
                    radio.seekBar.setProgress(pos);
                    Radio42412.showCurrentTime(radio, Radio42412.formatPosition(pos));
                }
                else
                {
                    radio.seekBar.setProgress(pos);
                    Radio42412.showCurrentTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // The repost happens only while playing, so pausing or stopping ends the chain
                    // until something posts the updater again.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            }
            else
            {
                // Without a seek bar only the time text is updated, and the repost goes through
                // currentTimeView.
                final int pos = radio.audioService.getPosition();
                if (pos != -1)
                {
                    Radio42412.showCurrentTime(radio, Radio42412.formatPosition(pos));
                }
                else
                {
                    Radio42412.showCurrentTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // This path needs a non-null currentTimeView; it is used without a check.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
