/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset stored in Radio42406's
 * trackInfoScrollY when run.
 */
package com.mivorio.dev315366.app301216;

import android.widget.ScrollView;

final class RadioScrollToRunnable
    implements Runnable
{

    final Radio42406 radio;
    final ScrollView view;

    RadioScrollToRunnable(Radio42406 radio42406, ScrollView scrollview)
    {
        radio = radio42406;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
