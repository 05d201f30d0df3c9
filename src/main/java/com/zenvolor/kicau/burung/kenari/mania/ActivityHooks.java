/*
 * Forwards each screen's lifecycle callbacks and its launches to AdFallbackManager through static
 * one-line methods, so every screen has one entry point for ad work. prepare and
 * setupContentLayout each build a fresh AdFallbackManager, so prepare should be called before a
 * screen's setupContentLayout for the chain to start from the top.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hands the screens' lifecycle and ActivityLauncher's runs to the ad side, AdFallbackManager. Its
 * networks are stand-ins, so no ad is ever shown.
 */
final class ActivityHooks {
    /**
     * Puts the ad chain back at its start, so the next screen's layout scans it from the top.
     */
    static void prepare() {
        new AdFallbackManager().resetFallbackIndex();
    }

    /**
     * Runs a launch. No ad is shown before it, so it runs at once.
     */
    static void runWithHooks(Activity activity, Runnable runnable) {
        // The runnable runs synchronously on the caller's thread, so the launch has happened by
        // the time runWithHooks returns.
        runnable.run();
    }

    /**
     * Gives a screen's content layout to the ad chain, which picks the next network for it.
     */
    static void setupContentLayout(Activity activity, LinearLayout contentLayout) {
        new AdFallbackManager().getNextFallbackNetwork(activity, contentLayout);
    }

    /**
     * onStart, onResume and onPause pass the activity on to the manager, while the stop, destroy
     * and restart forwards below pass nothing.
     */
    static void onStart(Activity activity) {
        AdFallbackManager.onActivityStart(activity);
    }

    static void onResume(Activity activity) {
        AdFallbackManager.onActivityResume(activity);
    }

    static void onPause(Activity activity) {
        AdFallbackManager.onActivityPause(activity);
    }

    /**
     * The networks have no stop, destroy or restart step, so the manager's passes for them do
     * nothing.
     */
    static void onStop(Activity activity) {
        AdFallbackManager.onActivityStop();
    }

    static void onDestroy(Activity activity) {
        AdFallbackManager.onActivityDestroy();
    }

    /**
     * Unlike the other hooks, onRestart takes no activity, so a caller needs none to invoke it.
     */
    static void onRestart() {
        AdFallbackManager.onActivityRestart();
    }

    /**
     * No ad is open over a screen, so Back has nothing to close here.
     */
    static void onBackPressed(Activity activity) {
    }
}
