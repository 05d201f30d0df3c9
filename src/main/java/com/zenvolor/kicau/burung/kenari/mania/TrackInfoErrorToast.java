package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.Toast;

/**
 * Closes DIALOG_GETTING_INFO and shows a long toast saying track info could not be fetched.
 */
final class TrackInfoErrorToast implements Runnable {
    final Audio128231 audio;

    TrackInfoErrorToast(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(Audio128231.DIALOG_GETTING_INFO);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
