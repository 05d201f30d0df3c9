package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.view.View;

/**
 * Moves an ad slot along the chain of ad networks: a network that cannot fill the view asks its
 * handler for the next one.
 */
interface FallbackHandler {
    /**
     * Puts the chain back at its start.
     */
    void resetFallbackIndex();

    /**
     * Picks the next network of the chain and lets it show in the view.
     */
    void getNextFallbackNetwork(Activity activity, View view);
}
