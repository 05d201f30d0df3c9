/*
 * On dialog cancel, interrupts and cancels any running track-info task, clears the task and the
 * pending item, and removes the please-wait dialog; if no task exists, it does nothing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio128235 player;

    CancelTaskListener(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(Audio128235.PLEASE_WAIT_DIALOG_ID);
        }
    }
}
