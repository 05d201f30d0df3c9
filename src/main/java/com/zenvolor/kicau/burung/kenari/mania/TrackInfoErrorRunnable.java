/*
 * Removes the please-wait dialog and shows a long toast saying that track info could not be
 * loaded; no other player state is changed.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio128235 player;

    TrackInfoErrorRunnable(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio128235.PLEASE_WAIT_DIALOG_ID);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
