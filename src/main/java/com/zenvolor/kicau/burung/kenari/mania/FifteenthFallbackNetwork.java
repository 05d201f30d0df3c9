package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network (slot 15 of AdFallbackManager's chain): no ad SDK is built in and it
 * never shows an ad. Every query answers no: it reports itself disabled, refuses every view, never
 * shows, and gives priority 0.
 */
public final class FifteenthFallbackNetwork extends AdNetwork {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup adContainer, AdShowListener listener) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
