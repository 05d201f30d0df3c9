/*
 * Clears showingTrackInfo when the dialog is cancelled by back press or an outside touch. Together
 * with ResetFlagOnClick, it leaves the flag false however the user closes the dialog.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than clicked.
 */
final class Audio128249$ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio128249 audio;

    Audio128249$ResetFlagOnCancel(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
