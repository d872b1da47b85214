/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY. The offset is read when the
 * code runs, not when it is constructed.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class RadioScrollToPosition implements Runnable
{
    final Radio42412 radio;

    final ScrollView scrollView;

    RadioScrollToPosition(final Radio42412 radio, final ScrollView scrollView)
    {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
