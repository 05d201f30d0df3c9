/*
 * Wraps the screen's blink runnable in tick, which runs it and then reposts itself on a
 * main-looper Handler. start and stop only add and remove that one callback. The first blink comes
 * one interval after start, not at once.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink runnable on the UI thread every BLINK_INTERVAL_MS between start and stop.
 * The runnable flips the time label and does not repost itself, so the timer lives here.
 */
public final class ProgressIndicator {
    private static final long BLINK_INTERVAL_MS = 500L;

    /**
     * Bound to the main looper, so blink touches views on the UI thread whichever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            // Reposted after each run, so every phase lasts 500 ms and a full on-off cycle takes
            // 1000 ms.
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    public ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    /**
     * Starts blinking; a second start while running restarts the timer instead of doubling it.
     */
    public final void start() {
        handler.removeCallbacks(tick);
        // Delayed rather than immediate, so the label first changes one interval after start.
        handler.postDelayed(tick, BLINK_INTERVAL_MS);
    }

    /**
     * Stops blinking. The label keeps its last phase; the screens make it visible themselves.
     */
    public final void stop() {
        handler.removeCallbacks(tick);
    }
}
