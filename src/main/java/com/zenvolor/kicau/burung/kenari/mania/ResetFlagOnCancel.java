/*
 * When its dialog is cancelled, it sets showingTrackInfo on the audio object to false and does
 * nothing else.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio128231 audio;

    ResetFlagOnCancel(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
