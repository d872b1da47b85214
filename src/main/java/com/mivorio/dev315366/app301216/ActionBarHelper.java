/*
 * Static helpers every screen calls to set up its ActionBarSherlock bar and to answer the shared
 * menu items. A screen gets a theme id from getThemeId and passes it to applyTheme, which paints
 * the bar with that colour resource, and it takes its title from getTitle. configure and
 * setDisplayOptions set the title and home-as-up flags on the same bar.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar and menu work every screen shares. The theme key is the colour resource of the
 * bar's background, so it is never -1, the screens' "not yet resolved" value.
 */
public final class ActionBarHelper {
    public static int getThemeId(Context context) {
        // The context is not read, so every screen gets the same colour resource whatever it
        // passes.
        return R.color.action_bar_background;
    }

    /**
     * The style key names no resource, so the bar keeps its theme's style.
     */
    public static void configure(ActionBar actionBar, boolean homeAsUp, String styleKey) {
        // The title is always shown here and only home-as-up comes from the caller; styleKey is
        // not read.
        setDisplayOptions(actionBar, true, homeAsUp);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // The activity is not read, and painting goes through updateTheme, so a null bar is
        // skipped here too.
        updateTheme(actionBar, themeId);
    }

    /**
     * Screens pass their bar unchecked on start, so a missing bar is skipped.
     */
    public static void updateTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // The colour is looked up through the bar's themed context and wrapped in a
            // ColorDrawable, so themeId must be a colour resource like the one getThemeId returns.
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBar.getThemedContext().getResources().getColor(themeId)));
        }
    }

    public static String getTitle(Context context, int themeId) {
        // themeId is not read, so every screen's title is the app name.
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items of the default options menu: about shows dialog 0 (the about dialog) and
     * settings opens the preferences. Returns false for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        if (id == R.id.settings) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        }
        return false;
    }

    public static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        // The bar must not be null here, unlike in updateTheme.
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }
}
