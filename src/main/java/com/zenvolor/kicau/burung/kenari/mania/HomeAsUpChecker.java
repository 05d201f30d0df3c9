package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;

/**
 * Decides once whether an activity should show its home button as up,
 * and remembers the answer.
 */
public final class HomeAsUpChecker {

    private boolean useHomeAsUp;
    private boolean resolved;

    public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
        // Resolved once per instance: later calls return the first answer, even for another
        // activity or mode.
        if (!resolved) {
            // Any mode other than "none" enables it; with "none" it depends on the lookup.
            useHomeAsUp = !"none".equals(mode) || UiHelper.findActionBar(activity) != null;
            resolved = true;
        }
        return useHomeAsUp;
    }
}
