package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio128232 audio;

    SeekBarListener2(Audio128232 audio128232) {
        this.audio = audio128232;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. setProgress calls from the progress updater arrive with fromUser
        // false.
        if (fromUser && this.audio.audioService != null) {
            // It seeks only while this playlist is playing, but the time label follows the thumb
            // either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio128232.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
