/*
 * Flips the visibility of Audio128250's current-time label each time it runs, reading and writing
 * the screen's fields directly. One run changes the label once, so it blinks only when run
 * repeatedly.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

/** Toggles Audio128250's current-time label so that it blinks while playback is paused. */
final class TimeBlinkCallback implements Runnable {

    /**
     * Held as a reference, so each run sees the screen's current label and blink phase.
     */
    final Audio128250 audio;

    TimeBlinkCallback(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // showTimeOnBlink holds the blink phase: true shows the label, false hides it, and it flips
        // on every run. With no label nothing changes.
        if (audio.timeCurrent != null) {
            audio.timeCurrent.setVisibility(audio.showTimeOnBlink ? View.VISIBLE : View.INVISIBLE);
            audio.showTimeOnBlink = !audio.showTimeOnBlink;
        }
    }
}
