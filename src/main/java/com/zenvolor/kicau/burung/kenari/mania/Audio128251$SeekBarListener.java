/*
 * Turns user drags on the activity's seek bar into seeks on AudioService and updates the time
 * label. Progress set by the program is ignored.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.SeekBar;

/** Seeks the player and updates the time label when the user drags the seek bar. */
final class Audio128251$SeekBarListener implements SeekBar.OnSeekBarChangeListener
{

    final Audio128251 audio;

    Audio128251$SeekBarListener(Audio128251 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Only user drags act. setProgress calls from the progress updater arrive with fromUser
        // false and are ignored.
        if (fromUser && audio.audioService != null)
        {
            // Seeks only while the playlist is playing, but the time label follows the drag either
            // way.
            if (audio.hasPlayingPlaylist())
                audio.audioService.seekTo(progress);
            // The progress is used as milliseconds for both seekTo and the label.
            // AudioService.seekTo does nothing until the track is prepared, so a drag during
            // preparing moves only the label.
            audio.setCurrentTime(Audio128251.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
