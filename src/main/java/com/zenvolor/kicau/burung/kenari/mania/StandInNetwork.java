/*
 * Because the overrides are final, a subclass only names a slot and can never turn it on. showIn
 * returns false without touching its listener, so no show callback ever comes from these networks.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base of the ad networks AdFallbackManager names that the app has no SDK for: every
 * query answers no: it reports itself disabled, refuses every view, never shows, and gives
 * priority 0.
 */
abstract class StandInNetwork extends AdNetwork {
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
