package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.Toast;

/** Dismisses the loading dialog and tells the user the track info failed. */
final class TrackInfoErrorTask implements Runnable {

    final Audio128251 audio;

    TrackInfoErrorTask(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Only the loading dialog is removed; the info dialog is not shown and its flag stays
        // unchanged.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
