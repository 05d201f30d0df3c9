package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio128233 player;

    CancelTaskListener(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            Audio128233.clearTrackInfoTask(this.player);
            Audio128233.clearInfoFields(this.player);
            this.player.removeDialog(3);
        }
    }
}
