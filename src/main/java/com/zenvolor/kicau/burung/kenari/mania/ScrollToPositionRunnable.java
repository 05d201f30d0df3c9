/*
 * When run, it scrolls the given ScrollView to x 0 and to the y in trackInfoScrollY, which is read
 * at run time rather than at construction.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio128231 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio128231 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
