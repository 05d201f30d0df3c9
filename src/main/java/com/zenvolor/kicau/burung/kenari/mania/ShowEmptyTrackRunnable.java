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
        this.audio.trackInfoLoader = null;
        // Here the pending item is cleared before the fields are reset, whereas TrackInfoCallback
        // clears it after setting them.
        this.audio.gettingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
