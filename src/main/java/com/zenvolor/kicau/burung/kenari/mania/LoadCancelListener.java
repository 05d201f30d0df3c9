/*
 * Runs when the loading dialog is cancelled. Only if a lookup is active does it cancel it, clear
 * the activity's pending item and task reference, and drop dialog 3.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/** Cancels a running track-info lookup when the loading dialog is cancelled. */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio128251 audio;

    LoadCancelListener(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no active lookup, a cancel changes nothing.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio128251.clearPendingItem(audio);
            Audio128251.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
