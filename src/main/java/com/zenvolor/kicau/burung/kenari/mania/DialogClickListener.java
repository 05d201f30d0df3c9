package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio128233 player;

    DialogClickListener(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.showingTrackInfo = false;
    }
}
