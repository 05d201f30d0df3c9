/*
 * Used when no details were fetched for an item. It closes dialog 3, drops the loader and the
 * pending item, and fills the title and description from the item. It sets every other info field
 * to an empty string, resets scrolling and shows dialog 2.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Opens dialog 2 on Audio128249 for an item without fetched details. Only the title and
 * description are filled.
 */
final class Audio128249$ShowEmptyTrackRunnable implements Runnable {
    final Audio128249 audio;
    final AudioItem item;

    Audio128249$ShowEmptyTrackRunnable(Audio128249 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoLoader = null;
        // The pending item is cleared before the fields are reset, unlike in Audio128249$TrackInfoCallback.
        this.audio.gettingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        // Artist, album, year and shoutcast are blanked rather than left as they were, so no
        // values from the previous dialog remain.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Each opening starts at scroll offset 0.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
