/*
 * On any button click in its dialog, clears the player's showingTrackInfo flag; the value of which
 * is ignored.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio128235 player;

    DialogClickListener(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.showingTrackInfo = false;
    }
}
