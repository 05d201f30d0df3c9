/*
 * Clears the player's showingTrackInfo flag when its dialog is cancelled, so the player no longer
 * records the track-info dialog as shown.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio128235 player;

    DialogCancelListener(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
