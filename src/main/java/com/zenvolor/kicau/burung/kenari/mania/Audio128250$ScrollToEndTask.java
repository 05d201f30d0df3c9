/*
 * Posted to the track info ScrollView. It scrolls horizontally to 0 and vertically to the offset
 * saved in trackInfoScrollY, so it restores that position rather than scrolling to the end.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track-info ScrollView. */
final class Audio128250$ScrollToEndTask implements Runnable {

    final Audio128250 audio;
    final ScrollView view;

    Audio128250$ScrollToEndTask(Audio128250 audio, ScrollView scrollview) {
        this.audio = audio;
        view = scrollview;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is built, so a later saved offset
        // still applies.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
