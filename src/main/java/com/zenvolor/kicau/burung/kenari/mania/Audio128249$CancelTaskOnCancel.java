/*
 * Cancel listener for dialog 3. It stops the track info loader with cancel(true), then clears
 * gettingTrackItem and trackInfoLoader, so a later request starts with no loader or pending item
 * left over.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * On cancel, stops a running track info loader, then clears the task and closes dialog 3.
 */
final class Audio128249$CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio128249 audio;

    Audio128249$CancelTaskOnCancel(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader set, nothing happens and dialog 3 is left open.
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            this.audio.gettingTrackItem = null;
            this.audio.trackInfoLoader = null;
            // removeDialog drops the dialog instead of only hiding it, so it is created afresh the
            // next time it is shown.
            this.audio.removeDialog(3);
        }
    }
}
