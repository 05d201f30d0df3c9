package com.zenvolor.kicau.burung.kenari.mania;

final class ProgressUpdater implements Runnable {
    final Audio128233 player;

    ProgressUpdater(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void run() {
        // A position of -1 still goes to the seek bar, but the label shows 0:00.
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int i = this.player.audioService.getPosition();
                if (i != -1) {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime(Audio128233.formatTime(i));
                } else {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime("0:00");
                }
                // Reposts itself every 1000 ms only while playing, so the loop stops on pause
                // until started again.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, falls back to the general progress update.
                Audio128233.updateProgressUi();
            }
        }
    }
}
