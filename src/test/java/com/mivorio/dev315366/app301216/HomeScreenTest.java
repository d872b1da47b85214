/*
 * Checks the home screen's station list on a tall screen: every station title appears in order,
 * every row ends up with an icon from a background loader, and tapping a row starts that station's
 * screen.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall height qualifier matters because a ListView only has child views for rows laid out on
 * screen, and these tests count children to count rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers= "h640dp")
public class HomeScreenTest
{
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created and resumed
     * home screen.
     */
    private final HomeScreen home= Robolectric.buildActivity(HomeScreen.class).setup().get();

    /**
     * Waits up to five seconds for the icon loader's thread, running its deliveries on the main
     * thread, and gives the number of rows that show an icon.
     */
    static int rowsWithIcon(ListView list) throws InterruptedException
    {
        int shown= 0;
        // The loop stops as soon as every child row has an icon; with no children it never runs
        // and 0 comes back at once.
        for (int wait= 0; wait < 250 && shown < list.getChildCount(); wait++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Recounted from zero each round, so the result is the icons seen in the last pass,
            // not a running total.
            shown= 0;
            for (int i= 0; i < list.getChildCount(); i++)
            {
                if (((ImageView) list.getChildAt(i).findViewById(android.R.id.icon)).getDrawable() != null)
                {
                    shown++;
                }
            }
        }
        return shown;
    }

    @Test
    public void listsEveryStationWithItsIcon() throws InterruptedException
    {
        ListView list= home.getListView();
        String[] titles= home.getResources().getStringArray(R.array.home_station_titles);
        assertEquals(11, list.getChildCount());
        for (int i= 0; i < titles.length; i++)
        {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(11, rowsWithIcon(list));
    }

    @Test
    public void tappingARowStartsThatStationsScreen()
    {
        shadowOf(home.getListView()).performItemClick(0);
        Intent started= shadowOf(home).getNextStartedActivity();
        assertEquals(Radio42404.class.getName(), started.getComponent().getClassName());
    }
}
