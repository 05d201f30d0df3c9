package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than clicked.
 */
final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio128249 audio;

    ResetFlagOnCancelAlt(Audio128249 audio128249) {
        this.audio = audio128249;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
