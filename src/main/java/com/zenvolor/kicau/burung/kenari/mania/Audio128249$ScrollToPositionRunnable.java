/*
 * Posted to the track info ScrollView. It reads trackInfoScrollY when it runs, not when it is
 * built, so a later saved offset still applies.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.ScrollView;

/**
 * Restores the vertical offset from trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class Audio128249$ScrollToPositionRunnable implements Runnable {
    final Audio128249 audio;
    final ScrollView scrollView;

    Audio128249$ScrollToPositionRunnable(Audio128249 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
