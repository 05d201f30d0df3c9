/*
 * Each run shows the time label when showTimeOnBlink is true and hides it otherwise, then inverts
 * the flag. For example, true gives VISIBLE on this run and INVISIBLE on the next. It never
 * reposts itself, so whatever schedules it sets the blink rate.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

/**
 * Toggles the time view between visible and invisible on each run, using showTimeOnBlink as the
 * phase flag.
 */
final class Audio128249$BlinkRunnable implements Runnable {
    final Audio128249 audio;

    Audio128249$BlinkRunnable(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view, the flag is not flipped.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.showTimeOnBlink) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.showTimeOnBlink = !this.audio.showTimeOnBlink;
        }
    }
}
