package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio128233 player;

    DialogCancelListener(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
