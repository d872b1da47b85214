/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in Radio42405's
 * trackInfoScrollY.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    final Radio42405 radio;
    final ScrollView view;

    ScrollToRunnable(Radio42405 radio42405, ScrollView scrollview)
    {
        radio = radio42405;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
