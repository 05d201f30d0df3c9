package com.zenvolor.kicau.burung.kenari.mania;

final class BlinkRunnable3 implements Runnable {
    final Audio128233 player;

    BlinkRunnable3(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkVisible) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            // After the flip, blinkVisible holds the state for the next run.
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
