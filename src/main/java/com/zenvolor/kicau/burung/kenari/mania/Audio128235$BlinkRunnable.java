/*
 * Flips the player's current-time view between visible and hidden on each run, making it blink;
 * the player's showTimeOnBlink flag keeps the phase between runs.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

final class Audio128235$BlinkRunnable implements Runnable {
    final Audio128235 player;

    Audio128235$BlinkRunnable(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no time view the flag is not flipped, so blinking resumes in the same phase once a
        // view is set.
        if (this.player.currentTimeView != null) {
            if (this.player.showTimeOnBlink) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // After the flip, showTimeOnBlink holds the state for the next run.
            this.player.showTimeOnBlink = !this.player.showTimeOnBlink;
        }
    }
}
