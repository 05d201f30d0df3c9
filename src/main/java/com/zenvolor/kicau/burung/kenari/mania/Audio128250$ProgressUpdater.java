/*
 * Keeps Audio128250's seek bar and current time label in step with the audio service. Each run
 * reads the position once and writes it to the bar and the label. While the service plays, it
 * schedules audio.progressUpdater on the seek bar one second later. A missing service or seek bar
 * ends the loop without a repost.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Moves Audio128250's seek bar and time label, and reposts itself every second while playing. */
final class Audio128250$ProgressUpdater implements Runnable {

    final Audio128250 audio;

    Audio128250$ProgressUpdater(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getCurrentPosition();
            // -1 means no position: the bar goes back to 0 and the label reads 0:00.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setTimeCurrent(Audio128250.formatTime(position));
            } else {
                audio.seekBar.setProgress(0);
                audio.setTimeCurrent("0:00");
            }
            // After a pause or stop nothing is reposted until updateSeekBar posts it again.
            if (audio.audioService.isPlaying()) {
                // The shared progressUpdater field is posted rather than this, so the loop
                // continues only while that field holds this instance.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
