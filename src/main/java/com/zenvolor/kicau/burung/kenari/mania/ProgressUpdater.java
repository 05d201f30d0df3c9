/*
 * A runnable that copies the audio service's current position into the seek bar and the
 * elapsed-time label, then reschedules player.seekUpdater on the seek bar one second later while
 * playback continues.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.text.format.DateUtils;

final class ProgressUpdater implements Runnable {
    final Audio128235 player;

    ProgressUpdater(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime("0:00");
                }
                // Reposts itself every second only while playing, so the loop stops on pause
                // until started again.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }
    }
}
