/*
 * Receives fetched details for one item on Audio128249. It removes dialog 3 and drops
 * trackInfoLoader first. It then sets the title and description from the item and the artist,
 * album and year from the details, blanks shoutcast, zeroes the scroll offset and marks the dialog
 * as showing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Fills the Audio128249 track info fields from fetched details and opens dialog 2 in place of
 * dialog 3.
 */
final class Audio128249$TrackInfoCallback implements TrackInfoListener {
    final Audio128249 audio;
    final AudioItem item;

    Audio128249$TrackInfoCallback(Audio128249 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackDetails details) {
        // Dialog 3 is closed and the task cleared before any field is set.
        this.audio.removeDialog(3);
        this.audio.trackInfoLoader = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (details != null) {
            this.audio.trackInfoArtist = details.getArtist();
            this.audio.trackInfoAlbum = details.getAlbum();
            this.audio.trackInfoYear = details.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, which overwrites any value from an earlier
        // dialog.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // gettingTrackItem is cleared only after every field is set, immediately before dialog 2
        // opens.
        this.audio.gettingTrackItem = null;
        this.audio.showDialog(2);
    }
}
