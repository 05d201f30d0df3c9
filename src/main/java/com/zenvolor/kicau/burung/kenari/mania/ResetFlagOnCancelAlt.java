package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than clicked.
 */
final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio128232 audio;

    ResetFlagOnCancelAlt(Audio128232 audio128232) {
        this.audio = audio128232;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
