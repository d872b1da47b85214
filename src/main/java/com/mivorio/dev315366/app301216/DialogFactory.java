/*
 * Static factory for the about dialog, which shows the app name and the installed version name
 * with a single OK button.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

public final class DialogFactory {
    /**
     * The about dialog (dialog 0 of the screens): the app's name and version.
     */
    public static Dialog createAboutDialog(Activity activity) {
        // If the package lookup fails, the version stays empty and the message is formatted
        // without it.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The OK button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
