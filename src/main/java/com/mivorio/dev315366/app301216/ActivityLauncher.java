/*
 * Starts another screen from an activity. Both entry points call ActivityTracker.beforeNavigation
 * first, then ActivityTracker.navigate with an IntentAction that wraps the intent.
 * launchByClassName looks up a class by name: an Activity subclass is started through an intent,
 * and any other class is instantiated so that each declared method named runIntent can be invoked
 * with the calling activity.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity activity, Intent intent) {
        ActivityTracker.beforeNavigation();
        ActivityTracker.navigate(activity, new IntentAction(activity, intent));
    }

    public static void launchByClassName(Activity activity, String className, String startActivityId) {
        Intent activityIntent;
        // The class name is relative: it is prefixed with the app's package name and a dot, so
        // "Main" becomes that package plus ".Main".
        String fullName = activity.getPackageName() + '.' + className;
        Class activityClass;
        try {
            activityClass = Activity.class;
            Class nextActivity = Class.forName(fullName);
            // Activity itself or any subclass of it counts as an activity here and goes the intent
            // route.
            if (activityClass.isAssignableFrom(nextActivity)) {
                activityIntent = new Intent(activity, nextActivity);
                activityIntent.addFlags(67108864);
                ActivityTracker.beforeNavigation();
                ActivityTracker.navigate(activity, new IntentAction(activity, activityIntent));
                return;
            }
            // Any other class needs an accessible no-argument constructor; InstantiationException
            // or IllegalAccessException ends the call without doing anything.
            Object activityInstance = nextActivity.newInstance();
            Method[] methods = nextActivity.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // An exception thrown inside runIntent is swallowed here.
                        method.invoke(activityInstance, activity);
                    } catch (InvocationTargetException ignored) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String str = "Unknown class '" + fullName + "' for '" + startActivityId + "' activity.";
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
