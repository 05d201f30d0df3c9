package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final ScrollView scrollView;

    final Audio128233 player;

    ScrollRunnable(Audio128233 audio128233, ScrollView scrollView) {
        this.player = audio128233;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.scrollY);
    }
}
