package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Opens dialog 2 on Audio128232 for an item without fetched details. Only the title and
 * description are filled.
 */
final class ShowEmptyTrackRunnableAlt implements Runnable {
    final Audio128232 audio;
    final AudioItem item;

    ShowEmptyTrackRunnableAlt(Audio128232 audio128232, AudioItem item2) {
        this.audio = audio128232;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio128232.clearTrackInfoTask(this.audio);
        // The views are refreshed before the fields are reset, unlike in TrackInfoCallbackAlt.
        Audio128232.updateTrackInfoViews(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio128232.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
