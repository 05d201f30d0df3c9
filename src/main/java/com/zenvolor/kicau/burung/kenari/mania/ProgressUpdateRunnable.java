/*
 * Each run copies the service's current position into the seek bar and time label, then reposts
 * audio.seekUpdater one second later only while playing, so the loop ends once playback stops. It
 * returns early with no service or seek bar.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.text.format.DateUtils;

/**
 * Updates the user on current track elapsed time, using active SeekBar.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Audio128231 audio;

    ProgressUpdateRunnable(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar == null) {
            return;
        }

        int currentProgress = this.audio.audioService.getCurrentPosition();

        // A position of -1 still goes to the bar, but the label shows 0:00 instead of a formatted
        // -1.
        if (currentProgress != -1) {
            audio.seekBar.setProgress(currentProgress);
            audio.setTimeCurrent(TimeFormatter.formatTime(currentProgress));
        } else {
            audio.seekBar.setProgress(currentProgress);
            audio.setTimeCurrent("0:00");
        }

        if (this.audio.audioService.isPlaying()) {
            audio.seekBar.postDelayed(audio.seekUpdater, DateUtils.SECOND_IN_MILLIS);
        }
    }
}
