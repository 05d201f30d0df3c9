/*
 * Keeps up to fifteen ad-network objects in static fields shared by every instance, forwards
 * activity start, resume and pause calls to whichever of them exist, and steps through a fallback
 * chain when asked for the next network. The chain position lives in the static
 * currentFallbackIndex, which getNextFallbackNetwork advances by one per call and
 * resetFallbackIndex sets back to zero. A chosen network is created on first use, tagged with this
 * handler, matched to a view through AdViewFinder and asked whether it can show there. With
 * debugEnabled false, the search runs past maxFallbackIndex without choosing any network.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackHandler {
    /**
     * The network fields stay null until something assigns them; every lifecycle forwarder below
     * checks each one for null, so a network that was never chosen receives no calls.
     */
    private static FirstFallbackNetwork fallbackNetwork1;
    private static int slot1 = -1;
    private static SecondFallbackNetwork fallbackNetwork2;
    private static int slot2 = -1;
    private static ThirdFallbackNetwork fallbackNetwork3;
    private static int slot3 = -1;
    private static FourthFallbackNetwork fallbackNetwork4;
    private static int slot4 = -1;
    private static StubNetworkOne fallbackNetwork5;
    private static int slot5 = -1;
    private static SixthFallbackNetwork fallbackNetwork6;
    private static int slot6 = -1;
    private static LeadBoltNetwork fallbackNetwork7;
    private static int slot7 = 0;
    private static EighthFallbackNetwork fallbackNetwork8;
    private static int slot8 = -1;
    private static StubNetworkFour fallbackNetwork9;
    private static int slot9 = -1;
    private static TenthFallbackNetwork fallbackNetwork10;
    private static int slot10 = -1;
    private static StubNetworkFive fallbackNetwork11;
    private static int slot11 = -1;
    private static TwelfthFallbackNetwork fallbackNetwork12;
    private static int slot12 = -1;
    private static StubNetworkThree fallbackNetwork13;
    private static int slot13 = -1;
    private static StubNetworkTwo fallbackNetwork14;
    private static int slot14 = -1;
    private static FifteenthFallbackNetwork fallbackNetwork15;
    private static int slot15 = -1;
    /**
     * Shared chain position: starts at 0, grows by one for each getNextFallbackNetwork call that
     * has a view, and returns to 0 only through resetFallbackIndex.
     */
    private static int currentFallbackIndex;
    private static int slot16 = -1;
    private static int slot17 = -1;
    private static int slot18 = -1;
    private static int slot19 = -1;
    private static int slot20 = -1;
    private static int slot21 = -1;
    private static int slot22 = -1;
    private static int slot23 = -1;
    private static int slot24 = -1;
    private static int slot25 = -1;
    private static int slot26 = -1;
    private static int slot27 = -1;
    private static int slot28 = -1;
    private static int slot29 = -1;
    private static int slot30 = -1;
    private static boolean flag = false;
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    /**
     * Worked value: debugEnabled false gives Math.max(0, 9) = 9, and true gives Math.max(1, 9) =
     * 9, so the search bound is 9 in both cases.
     */
    private static final int maxFallbackIndex = Math.max((debugEnabled ? 1 : 0), 9);

    /**
     * Calls onStart on each existing network in slot order 1 to 15; a network created after this
     * call gets no earlier start and first hears of the activity at the next forwarded lifecycle
     * call.
     */
    static void onActivityStart(final Activity activity) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onStart(activity);
        }
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onStart(activity);
        }
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onStart(activity);
        }
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onStart(activity);
        }
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onStart(activity);
        }
        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onStart(activity);
        }
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onStart(activity);
        }
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onStart(activity);
        }
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onStart(activity);
        }
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onStart(activity);
        }
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onStart(activity);
        }
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onStart(activity);
        }
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onStart(activity);
        }
        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onStart(activity);
        }
        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onStart(activity);
        }
    }

    /**
     * Stop events are not forwarded; calling this has no effect on any network.
     */
    static void onActivityStop() {
    }

    /**
     * Same pass as onActivityStart, in the same slot order, but forwarding onResume.
     */
    static void onActivityResume(final Activity activity) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onResume(activity);
        }
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onResume(activity);
        }
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onResume(activity);
        }
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onResume(activity);
        }
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onResume(activity);
        }
        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onResume(activity);
        }
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onResume(activity);
        }
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onResume(activity);
        }
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onResume(activity);
        }
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onResume(activity);
        }
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onResume(activity);
        }
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onResume(activity);
        }
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onResume(activity);
        }
        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onResume(activity);
        }
        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onResume(activity);
        }
    }

    /**
     * Destroy events are not forwarded; calling this has no effect on any network.
     */
    static void onActivityDestroy() {
    }

    /**
     * Same pass again, forwarding onPause, so pause and resume reach the same set of non-null
     * networks in the same order.
     */
    static void onActivityPause(final Activity activity) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onPause(activity);
        }
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onPause(activity);
        }
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onPause(activity);
        }
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onPause(activity);
        }
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onPause(activity);
        }
        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onPause(activity);
        }
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onPause(activity);
        }
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onPause(activity);
        }
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onPause(activity);
        }
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onPause(activity);
        }
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onPause(activity);
        }
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onPause(activity);
        }
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onPause(activity);
        }
        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onPause(activity);
        }
        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onPause(activity);
        }
    }

    /**
     * Restart events are not forwarded; calling this has no effect on any network.
     */
    static void onActivityRestart() {
    }

    /**
     * Because the counter is static, a reset from any instance restarts the chain for all of them;
     * the next getNextFallbackNetwork call then searches from index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        AdFallbackManager.currentFallbackIndex = 0;
    }

    /**
     * Select and load the next ad network in the fallback chain.
     */
    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View view) {
        // A null view returns before the counter moves, so such a call does not use up a step of
        // the chain.
        if (view == null) {
            return;
        }

        // The counter is stored before the search, so each call moves the chain forward by one
        // even when no network is found.
        int index = AdFallbackManager.currentFallbackIndex + 1;
        AdFallbackManager.currentFallbackIndex = index;
        AdNetwork adNetwork;
        while (true) {
            // Passing the bound ends the search with no network, and the rest of the method then
            // does nothing.
            if (index > maxFallbackIndex) {
                adNetwork = null;
                break;
            }
            // Only the LeadBolt slot (-1) can be chosen, and only while debugEnabled is set
            if (!debugEnabled || index != -1) {
                // Trace with debugEnabled false and the counter at 0: index starts at 1, this
                // branch raises it to 2, 3 and onward until 10 exceeds maxFallbackIndex, leaving
                // adNetwork null and the counter at 1.
                index++;
                continue;
            }
            // Records the index of the chosen network, overwriting the value stored before the
            // loop.
            AdFallbackManager.currentFallbackIndex = index;
            // The network object is made on first selection and reused afterwards; once created it
            // also receives the lifecycle calls forwarded above.
            if (AdFallbackManager.fallbackNetwork7 == null) {
                AdFallbackManager.fallbackNetwork7 = new LeadBoltNetwork();
            }
            adNetwork = AdFallbackManager.fallbackNetwork7;
            break;
        }
        if (adNetwork != null) {
            // Points the network back at this handler and flags it as a fallback before it is
            // matched to a view.
            adNetwork.fallbackHandler = this;
            adNetwork.isFallback = true;
        }
        if (adNetwork != null) {
            // AdViewFinder picks a view from the given one using the network's priority; when it
            // finds none the method returns without asking the network anything.
            final View adView = AdViewFinder.find(view, adNetwork.getPriority());
            if (adView == null) {
                return;
            } else {
                // The boolean result of canShowIn is not used here.
                adNetwork.canShowIn(activity, adView);
            }
        }
    }
}
