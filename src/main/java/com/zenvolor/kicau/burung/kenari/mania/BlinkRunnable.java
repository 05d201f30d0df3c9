/*
 * Each run applies showTimeOnBlink to the current-time view and then flips it, so reposting this
 * makes the label alternate between VISIBLE and INVISIBLE; INVISIBLE keeps its layout space, so
 * nothing shifts.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio128231 audio;

    BlinkRunnable(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.showTimeOnBlink) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            audio.showTimeOnBlink = !audio.showTimeOnBlink;
        }
    }
}
