/*
 * Click listener for the track info dialog on Audio128250. It complements PlaybackCancelListener,
 * which clears the same flag on cancel, so either way of closing leaves showingTrackInfo false.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/** Marks the track-info dialog as closed when its button is clicked. */
final class Audio128250$DismissClickListener implements DialogInterface.OnClickListener {

    final Audio128250 audio;

    Audio128250$DismissClickListener(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Every click clears the flag, whichever button index arrives in i.
        audio.showingTrackInfo = false;
    }
}
