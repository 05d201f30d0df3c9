/*
 * Wraps one activity and one intent so that startActivity can be deferred and run later as a plain
 * Runnable. The intent is passed on as given.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one activity from another when run; ActivityLauncher hands it to ActivityHooks.runWithHooks.
 */
final class IntentStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
