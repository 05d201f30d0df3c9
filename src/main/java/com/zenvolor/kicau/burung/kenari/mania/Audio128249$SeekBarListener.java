/*
 * Turns user drags of Audio128249's seek bar into seeks on the audio service and updates of the
 * time label. The touch start and stop callbacks are empty, so seeking happens on every progress
 * change during the drag, not on release.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

final class Audio128249$SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio128249 audio;

    Audio128249$SeekBarListener(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. setProgress calls from the progress updater arrive with fromUser
        // false.
        if (fromUser && this.audio.audioService != null) {
            // It seeks only while this playlist is playing, but the time label follows the thumb
            // either way.
            if (this.audio.isPlaylistPlaying()) {
                this.audio.audioService.seekTo(progress);
            }
            // While another playlist plays, a drag only moves the bar and the label, and a later
            // progress update overwrites both with the service position.
            this.audio.setTimeCurrent(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
