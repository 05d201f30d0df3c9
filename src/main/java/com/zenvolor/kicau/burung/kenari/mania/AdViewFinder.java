/*
 * Finds an ad slot by its numeric priority tag; findViewWithTag also checks the given view itself
 * and returns the first match in tree order.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

final class AdViewFinder {
    /**
     * Finds the ad view of one priority inside the given view: the view (or descendant) whose tag
     * is the priority as text, for example android:tag="0". Null when no view has that tag.
     */
    static View find(View view, int priority) {
        return view.findViewWithTag(String.valueOf(priority));
    }
}
