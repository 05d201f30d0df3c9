/*
 * Keeps Audio128249's seek bar and time label in step with the audio service. Each run reads the
 * position once, writes it to the bar and the label, and schedules the next run one second later
 * for as long as the service plays. If either the service or the seek bar is missing, it does
 * nothing and the loop ends.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.text.format.DateUtils;

/**
 * Copies the service position to the seek bar. It reposts itself every 1000 ms while playing.
 */
final class Audio128249$ProgressUpdateRunnable implements Runnable {
    final Audio128249 audio;

    Audio128249$ProgressUpdateRunnable(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int progress = this.audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
                // formatted -1.
                if (progress != -1) {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setTimeCurrent(TimeFormatter.formatTime(progress));
                } else {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setTimeCurrent("0:00");
                }
                // Once playback stops, no repost happens, so updates end until this runnable is
                // posted again.
                if (this.audio.audioService.isPlaying()) {
                    // The repost uses audio.seekUpdater rather than this, so the loop continues
                    // only if that field holds this runnable.
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, DateUtils.SECOND_IN_MILLIS);
                    return;
                }
                return;
            }
        }
    }
}
