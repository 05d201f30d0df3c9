/*
 * Shows the track-info dialog using only what the AudioItem itself carries. It removes the
 * please-wait dialog and clears the pending item and task, takes the title and description from
 * the item, and blanks the artist, album, year and shoutcast fields. It then resets the saved
 * scroll to the top and opens TRACK_INFO_DIALOG_ID.
 */
package com.zenvolor.kicau.burung.kenari.mania;

final class TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Audio128235 player;

    TrackInfoFallbackRunnable(Audio128235 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio128235.PLEASE_WAIT_DIALOG_ID);
        this.player.pendingItem = null;
        this.player.trackInfoTask = null;
        this.player.infoTitle = this.item.getTitle();
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio128235.TRACK_INFO_DIALOG_ID);
    }
}
