/*
 * Posted with an item and its loaded track. It closes dialog 3, lets setTrackInfo fill the info
 * fields from both, resets the saved scroll offset, sets showingTrackInfo and opens dialog 2.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Shows dialog 2 filled from the loaded track.
 */
final class Audio128249$PlayTrackRunnable implements Runnable {
    final Audio128249 audio;
    final AudioItem item;
    final LoadedTrack track;

    Audio128249$PlayTrackRunnable(Audio128249 audio, AudioItem item, LoadedTrack track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The fields are set before showDialog, so the dialog is built from the new values.
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
