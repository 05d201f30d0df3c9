/*
 * Gives every screen one start-up call to make after its ad hooks; the body currently does
 * nothing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;

final class AppSetup {
    /**
     * The screens' start-up step after the ad hooks in onCreate. The app ships no analytics
     * library (AnalyticsSettings is off), so there is no session to start.
     */
    static void setup(Activity activity) {
    }
}
