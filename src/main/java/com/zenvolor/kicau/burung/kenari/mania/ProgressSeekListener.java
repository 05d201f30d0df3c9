/*
 * Reacts only to drags made by the user. It seeks the audio service to the new position when the
 * player is playing its playlist, and in either case it updates the elapsed-time label.
 * Programmatic changes, such as the periodic updater's setProgress calls, arrive with fromUser
 * false and are ignored, as is everything when no service is bound.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio128235 player;

    ProgressSeekListener(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }
}
