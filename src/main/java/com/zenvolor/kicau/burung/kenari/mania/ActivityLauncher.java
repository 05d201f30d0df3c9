package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * Hooks are prepared immediately before every hooked run. launchActivityByName keeps the same
     * order.
     */
    public static void startIntent(final android.app.Activity activity, final Intent intent) {
        ActivityHooks.prepare();
        ActivityHooks.runWithHooks(activity, new IntentStarter(activity, intent));
    }

    public static void launchActivityByName(final android.app.Activity activity, final String className, final String str) {
        // The name is resolved against the app package. For example, package "a.b" and "Main" give
        // "a.b.Main".
        String simpleClassName = activity.getPackageName() + '.' + className;
        try {
            final Class<?> targetActivity = Class.forName(simpleClassName);
            if (android.app.Activity.class.isAssignableFrom(targetActivity)) {
                Intent intent = new Intent(activity, targetActivity);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(67108864);
                ActivityHooks.prepare();
                ActivityHooks.runWithHooks(activity, new IntentStarter(activity, intent));
                return;
            }
            // A class that is not an Activity is built through its no-argument constructor. Each
            // declared method named runIntent is then invoked with the activity.
            Object launchHook = targetActivity.newInstance();
            for (Method method : targetActivity.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // An exception thrown inside runIntent is swallowed. An access failure
                        // ends the loop through the outer catch.
                        method.invoke(launchHook, activity);
                    } catch (InvocationTargetException ignored) {
                    }
                }
            }
        } catch (ClassNotFoundException e2) {
            // An unknown class launches nothing. str appears only in this message.
            String str2 = "Unknown class '" + simpleClassName + "' for '" + str + '\'' + " activity.";
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
