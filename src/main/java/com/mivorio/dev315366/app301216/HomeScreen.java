/*
 * Launcher screen that lists the stations, each beside its icon, and starts the activity of the
 * one tapped. It applies the saved theme to the action bar and reports every lifecycle step to
 * ActivityTracker. Station titles and class names come from two string arrays that are read by the
 * same position.
 */
package com.mivorio.dev315366.app301216;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The screen that starts the app: lists the stations, each beside its icon, and opens the one
 * that is tapped.
 */
public class HomeScreen extends SherlockListActivity {
    /**
     * Static, so one styler is shared by every HomeScreen instance.
     */
    private static ActionBarStyler themeHelper = new ActionBarStyler();
    /**
     * Stays -1 until onCreate reads the theme id; onStart reapplies the same id.
     */
    private int themeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme id is read before the action bar is styled, because applyTheme needs it.
        themeId = ActionBarHelper.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        StyledListAdapter adapter = new StyledListAdapter(this);
        // Rows are added in array order, so the row position equals the array index.
        for (String title : getResources().getStringArray(R.array.home_station_titles)) {
            adapter.add(title);
        }
        setListAdapter(adapter);
        ActivityTracker.onCreate(this);
        ServiceHelper.initialize(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // home_station_classes must line up with home_station_titles: position 2 opens the class
        // named at index 2.
        String className = getResources().getStringArray(R.array.home_station_classes)[position];
        // The class name is passed as both launch arguments.
        ActivityLauncher.launchByClassName(this, className, className);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        // Reapplies the theme each time the screen becomes visible, not only at creation.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down, the tracker is told before super runs; on the way up it is told after.
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityTracker.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
}
