/*
 * Shows the track-info dialog filled from a loaded track: it removes the please-wait dialog,
 * passes the item and the LoadedTrack to setTrackInfo, resets the saved scroll to the top and
 * opens TRACK_INFO_DIALOG_ID.
 */
package com.zenvolor.kicau.burung.kenari.mania;

final class TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack track;
    final Audio128235 player;

    TrackLoadRunnable(Audio128235 player, AudioItem audioItem, LoadedTrack track) {
        this.player = player;
        this.item = audioItem;
        this.track = track;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio128235.PLEASE_WAIT_DIALOG_ID);
        Audio128235.setTrackInfo(this.player, this.item, this.track);
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio128235.TRACK_INFO_DIALOG_ID);
    }
}
