/*
 * Failure path for the lookup on Audio128250. It removes dialog 3 and shows a long toast with
 * R.string.unable_to_get_track_info, but clears neither trackInfoTask nor the state of the pending
 * lookup.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.Toast;

/** Dismisses the loading dialog and tells the user the track info failed. */
final class Audio128250$TrackInfoErrorTask implements Runnable {

    final Audio128250 audio;

    Audio128250$TrackInfoErrorTask(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Only the loading dialog is removed; the info dialog is not shown and showingTrackInfo is
        // left unchanged.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
