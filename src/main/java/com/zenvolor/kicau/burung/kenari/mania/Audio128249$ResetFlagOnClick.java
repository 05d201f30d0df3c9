/*
 * Click listener for the track info dialog's buttons. It complements ResetFlagOnCancel, so the
 * flag is cleared whether the user clicks a button or cancels the dialog.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for every dialog button, since which is never read.
 */
final class Audio128249$ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio128249 audio;

    Audio128249$ResetFlagOnClick(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
