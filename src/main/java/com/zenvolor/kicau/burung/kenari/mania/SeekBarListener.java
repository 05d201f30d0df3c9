/*
 * Reacts only to user drags on the seek bar; progress set in code, such as
 * ProgressUpdateRunnable's, arrives with fromUser false and causes no seek.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio128231 audio;

    SeekBarListener(final Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The seek happens only for the playlist being played, but the label follows the thumb
            // either way.
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
