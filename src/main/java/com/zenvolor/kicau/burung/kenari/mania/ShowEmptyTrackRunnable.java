package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Opens dialog 2 for an item without fetched details. Only the title and description are filled.
 */
final class ShowEmptyTrackRunnable implements Runnable {
    final Audio128231 audio;
    final AudioItem item;

    ShowEmptyTrackRunnable(Audio128231 audio128231, AudioItem item2) {
        this.audio = audio128231;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio128231.clearTrackInfoTask(this.audio);
        // Here the views are refreshed before the fields are reset, whereas TrackInfoCallback
        // refreshes them after setting them.
        Audio128231.updateTrackInfoViews(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio128231.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
