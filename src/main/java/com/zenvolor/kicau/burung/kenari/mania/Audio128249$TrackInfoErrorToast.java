/*
 * Failure path for the track info lookup on Audio128249. It removes dialog 3 and shows the toast,
 * leaving trackInfoLoader and gettingTrackItem as they are.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Audio128249$TrackInfoErrorToast implements Runnable {
    final Audio128249 audio;

    Audio128249$TrackInfoErrorToast(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
