/*
 * Copies the service's current position into the seek bar and time label, then posts
 * audio.progressUpdater one second later while playback continues. Without a service or seek bar
 * nothing happens and nothing is reposted.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Updates the seek bar and time label, and reposts itself every second
 * while the player is playing. */
final class ProgressUpdateTask implements Runnable {

    final Audio128251 audio;

    ProgressUpdateTask(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(Audio128251.formatTime(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // The one-second loop continues only while playing.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
