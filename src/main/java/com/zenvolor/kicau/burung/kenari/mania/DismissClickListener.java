package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/** Marks the track-info dialog as closed when its button is clicked. */
final class DismissClickListener implements DialogInterface.OnClickListener {

    final Audio128251 audio;

    DismissClickListener(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        // Every click clears the flag, whichever button index arrives in which.
        audio.showingTrackInfo = false;
    }
}
