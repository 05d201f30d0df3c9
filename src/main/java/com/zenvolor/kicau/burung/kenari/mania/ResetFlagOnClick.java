/*
 * On any click in its dialog, whatever the value of which, it sets showingTrackInfo on the audio
 * object to false.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio128231 audio;

    ResetFlagOnClick(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
