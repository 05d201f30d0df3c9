/*
 * Turns a track-details result into the state of the track info dialog. The title and description
 * come from the stored item, and artist, album and year come from details. The shoutcast text is
 * always blanked.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Fills the track info from fetched details, swapping DIALOG_GETTING_INFO for DIALOG_TRACK_INFO.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Audio128231 audio;
    final AudioItem item;

    TrackInfoCallback(Audio128231 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackDetails details) {
        // DIALOG_GETTING_INFO is closed and the task cleared before any field is set.
        this.audio.removeDialog(Audio128231.DIALOG_GETTING_INFO);
        this.audio.trackInfoLoader = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // If details is null, artist, album and year become empty strings, so the dialog still
        // opens showing only the title and description.
        if (details != null) {
            this.audio.trackInfoArtist = details.getArtist();
            this.audio.trackInfoAlbum = details.getAlbum();
            this.audio.trackInfoYear = details.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The offset restarts at 0; this is the value that ScrollToPositionRunnable scrolls to.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.gettingTrackItem = null;
        this.audio.showDialog(Audio128231.DIALOG_TRACK_INFO);
    }
}
