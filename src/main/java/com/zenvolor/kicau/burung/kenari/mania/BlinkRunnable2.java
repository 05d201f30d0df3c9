package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Toggles the time view between visible and invisible on each run, using trackInfoLoading as the
 * phase flag.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio128232 audio;

    BlinkRunnable2(Audio128232 audio128232) {
        this.audio = audio128232;
    }

    @Override
    public final void run() {
        // With no view, the flag is not flipped.
        if (this.audio.currentTimeView != null) {
            if (this.audio.trackInfoLoading) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.trackInfoLoading = !this.audio.trackInfoLoading;
        }
    }
}
