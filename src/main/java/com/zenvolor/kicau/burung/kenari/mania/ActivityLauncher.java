/*
 * Starts another screen from the given Activity, either from a ready Intent or from a class name
 * resolved against the app's package name. Every Activity launch first calls ActivityHooks.prepare
 * and then hands an IntentStarter to ActivityHooks.runWithHooks. A named class that is not an
 * Activity is instead instantiated, and each of its declared methods called runIntent is invoked
 * with the calling activity.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(final Activity activity, final Intent intent) {
        ActivityHooks.prepare();
        ActivityHooks.runWithHooks(activity, new IntentStarter(activity, intent));
    }

    public static void launchActivityByName(final Activity activity, final String className, final String activityLabel) {
        // Example: package a.b with className Main resolves to a.b.Main, so className must be
        // relative to the package.
        String fullClassName = activity.getPackageName() + '.' + className;
        try {
            final Class<?> targetActivity = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(targetActivity)) {
                Intent intent = new Intent(activity, targetActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityHooks.prepare();
                ActivityHooks.runWithHooks(activity, new IntentStarter(activity, intent));
                return;
            }
            // This needs an accessible no-argument constructor; if creating it fails, or runIntent
            // throws, the exception is swallowed and nothing else happens.
            Object launchHook = targetActivity.newInstance();
            for (Method method : targetActivity.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        method.invoke(launchHook, activity);
                    } catch (InvocationTargetException ignored) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class launches nothing.
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
