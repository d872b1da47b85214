/*
 * Boots the app under Robolectric the way the launcher would and prints its home list. The radio
 * server is started first so it is already up when the activity is set up. The activity class
 * comes from the manifest's launch intent rather than being named here, so this follows whichever
 * activity the manifest marks as the launcher. Each row prints its text1 label, with a marker when
 * its icon view holds a drawable.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import radioserver.RadioServer;

/**
 * Starts the program as this project runs it (README; no test, so the default test run leaves it
 * out): the stand-in radio server, then the manifest's launcher activity under Robolectric. Prints
 * what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers= "h640dp")
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        RadioServer.ensureStarted();
        Context app= RuntimeEnvironment.getApplication();
        Intent launch= app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, postCreate, resume and visible, so the list is laid out
        // before its children are read.
        Activity screen= Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListView list= (ListView) screen.findViewById(android.R.id.list);
        HomeScreenTest.rowsWithIcon(list);
        System.out.println(screen.getTitle() + " (" + launch.getComponent().getClassName() + ") lists:");
        // getChildCount counts only the rows laid out on screen, and the h640dp qualifier sets how
        // tall that screen is.
        for (int i= 0; i < list.getChildCount(); i++)
        {
            boolean icon= ((ImageView) list.getChildAt(i).findViewById(android.R.id.icon)).getDrawable() != null;
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + (icon? "  [icon]" : ""));
        }
    }
}
