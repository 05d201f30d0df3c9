/*
 * Defines what each network in AdFallbackManager's chain supplies: whether it is enabled, which
 * tagged view it targets, whether it can fill that view and how it shows an ad. The two package
 * fields record which FallbackHandler picked the network and whether it was picked as a fallback.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of AdFallbackManager's chain. No ad SDK is built in: every subclass is a stand-in
 * that never shows an ad, and the lifecycle calls do nothing here.
 */
abstract class AdNetwork {
    /**
     * The handler that picked this network; it gives the next network when this one cannot fill.
     */
    FallbackHandler fallbackHandler;
    /**
     * Set when the network was picked as a fallback rather than as the first choice.
     */
    boolean isFallback;

    protected abstract boolean isEnabled();

    /**
     * Whether this network can show an ad in the view that AdViewFinder found for its priority.
     */
    protected abstract boolean canShowIn(Activity activity, View adView);

    public abstract boolean showIn(Activity activity, ViewGroup adContainer, AdShowListener listener);

    /**
     * Selects the view of the ad slot through AdViewFinder.
     */
    protected abstract int getPriority();

    /**
     * The empty defaults mean a subclass overrides only the lifecycle hooks it needs.
     */
    void onStart(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
