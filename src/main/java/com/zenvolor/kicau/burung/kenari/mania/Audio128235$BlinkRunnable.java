package com.zenvolor.kicau.burung.kenari.mania;

final class Audio128235$BlinkRunnable implements Runnable {
    final Audio128235 player;

    Audio128235$BlinkRunnable(Audio128235 audio128235) {
        this.player = audio128235;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.autoExpand) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            // After the flip, autoExpand holds the state for the next run.
            this.player.autoExpand = !this.player.autoExpand;
        }
    }
}
