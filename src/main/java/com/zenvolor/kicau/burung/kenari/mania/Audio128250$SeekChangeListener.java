/*
 * Seek bar listener for Audio128250. During a user drag, each progress change seeks the service at
 * once, provided isServicePlaylist holds, and reformats the label with Audio128250.formatTime. The
 * touch start and stop callbacks are empty, so release adds nothing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

/** Seeks AudioService and updates the time label when the user drags Audio128250's seek bar. */
final class Audio128250$SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio128250 audio;

    Audio128250$SeekChangeListener(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags act; the progress updater's setProgress calls arrive with fromUser false.
        // It seeks only while the service plays this playlist, but the label follows the drag.
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // When the service is not playing this playlist, the label moves but the service
            // position does not, and a later ProgressUpdater run overwrites the bar and the label
            // with the service position.
            audio.setTimeCurrent(Audio128250.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
