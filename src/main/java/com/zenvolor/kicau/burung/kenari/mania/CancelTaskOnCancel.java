package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/**
 * On cancel, stops a running track info loader, clears the task and closes DIALOG_GETTING_INFO.
 */
final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio128231 audio;

    CancelTaskOnCancel(Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader set, nothing happens and DIALOG_GETTING_INFO is left open.
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            this.audio.gettingTrackItem = null;
            this.audio.trackInfoLoader = null;
            this.audio.removeDialog(Audio128231.DIALOG_GETTING_INFO);
        }
    }
}
