/*
 * Builds the share submenu each time it is prepared, from the chooser model for the current
 * history file name. setShareIntent sends its intent to the model for that same name, so a new
 * name has to be set before the intent, or the intent goes to the old name's model. Each submenu
 * item's id is the activity's index in the model, and one shared click listener turns that id back
 * into a launch intent.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share item whose submenu lists the activities that take the share intent, most used first
 * (ActivityChooserModel keeps that history in the named file). The menu inflater builds it, so
 * the constructor touches nothing else.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // No custom view is returned, so the item works only through the submenu that hasSubMenu
        // turns on.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu is rebuilt on every prepare, so old entries are cleared first; otherwise
        // each opening would add the whole list again.
        subMenu.clear();
        final ActivityChooserModel model = ActivityChooserModel.getDataModel(context, historyFileName);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the index i given when the item was added; a null intent from the
                // model starts nothing, and the click still counts as handled.
                Intent intent = model.chooseActivity(item.getItemId());
                if (intent != null) {
                    context.startActivity(intent);
                }
                return true;
            }
        };
        PackageManager packageManager = context.getPackageManager();
        int count = model.getActivityCount();
        for (int i = 0; i < count; i++) {
            ResolveInfo info = model.getActivity(i);
            // The item goes in group 0 with id and order both set to i, so the order keeps the
            // model's ranking and the id maps back to the model index in the listener.
            subMenu.add(0, i, i, info.loadLabel(packageManager))
                    .setIcon(info.loadIcon(packageManager))
                    .setOnMenuItemClickListener(listener);
        }
    }

    /**
     * This affects only later calls, because onPrepareSubMenu and setShareIntent look the model up
     * by this name each time.
     */
    public void setShareHistoryFileName(String name) {
        historyFileName = name;
    }

    public void setShareIntent(Intent intent) {
        ActivityChooserModel.getDataModel(context, historyFileName).setIntent(intent);
    }
}
