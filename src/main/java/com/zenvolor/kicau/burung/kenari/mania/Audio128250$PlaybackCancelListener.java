/*
 * Cancel listener for Audio128250's track info dialog. Together with DismissClickListener, it
 * keeps showingTrackInfo from staying true after the dialog is closed by cancel or click.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.DialogInterface;

/** Marks the track-info dialog as closed when it is cancelled. */
final class Audio128250$PlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio128250 audio;

    Audio128250$PlaybackCancelListener(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Cleared on cancel as well as on click, so the flag follows dialog 2.
        audio.showingTrackInfo = false;
    }
}
