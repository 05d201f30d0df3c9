/*
 * When run, scrolls the view to the player's saved scrollY; the horizontal offset is always reset
 * to 0.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final ScrollView scrollView;

    final Audio128235 player;

    ScrollRunnable(Audio128235 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.scrollY);
    }
}
