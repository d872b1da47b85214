/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY of Radio42411. The offset is
 * read at run time.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{

    final Radio42411 radio;

    final ScrollView scrollView;

    ScrollToPosition(final Radio42411 radio, final ScrollView scrollView)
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
