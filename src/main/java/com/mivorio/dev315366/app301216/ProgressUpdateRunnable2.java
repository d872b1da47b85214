/*
 * Copies the audio service's position into Radio42406's seek bar and time text. While the service
 * is still playing, it posts radio.positionUpdater again after 1000 ms, so the updates stop once
 * playback stops. Without an audio service it does nothing.
 */
package com.mivorio.dev315366.app301216;

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Radio42406 radio;

    ProgressUpdateRunnable2(Radio42406 radio42406)
    {
        radio = radio42406;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00, but the seek bar is still given -1 as its progress.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text changes, and the repost goes through
                // currentTimeView, which is not checked for null here.
                int position = radio.audioService.getPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.format(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
    }
}
