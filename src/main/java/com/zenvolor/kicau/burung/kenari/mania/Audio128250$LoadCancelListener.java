/*
 * Ties cancelling dialog 3 to the track info lookup on Audio128250, so leaving the wait also stops
 * the lookup. The clearing is done by Audio128250's helpers, and removeDialog(3) drops the dialog
 * so it is created afresh the next time it is shown.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/** Cancels a running track-info lookup when the loading dialog is cancelled. */
final class Audio128250$LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio128250 audio;

    Audio128250$LoadCancelListener(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no lookup task this does nothing; otherwise the task is interrupted, and its state,
        // fields and loading dialog are cleared.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio128250.clearGettingTrackInfo(audio);
            Audio128250.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
