package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Opens DIALOG_TRACK_INFO for an item without fetched details. Only title and description are set.
 */
final class ShowEmptyTrackRunnable implements Runnable {
    final Audio128231 audio;
    final AudioItem item;

    ShowEmptyTrackRunnable(Audio128231 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(Audio128231.DIALOG_GETTING_INFO);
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
        this.audio.showDialog(Audio128231.DIALOG_TRACK_INFO);
    }
}
