/*
 * Fills the activity's track-info fields from one AudioItem and opens the track-info dialog,
 * without any lookup. Title and description come from the item, and the other four fields are
 * blanked. The activity's helpers run first, and the scroll reset and showingTrackInfo flag are
 * set last, just before the dialog opens.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Shows the track-info dialog with only the item's title and address. */
final class Audio128250$TrackPreparedTask implements Runnable {

    final Audio128250 audio;
    final AudioItem item;

    Audio128250$TrackPreparedTask(Audio128250 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog (id 3) goes first, so only the track-info dialog (id 2) remains.
        audio.removeDialog(3);
        // These two helper calls come before any field is written, and both take the activity.
        Audio128250.clearTrackInfoTask(audio);
        Audio128250.clearGettingTrackInfo(audio);
        // AudioItem's constructor turns a null title or description into an empty string, so
        // neither field ends up null here.
        audio.trackInfoTitle = item.getTitle();
        // No details are looked up here, so artist, album, year and Shoutcast are always blank.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio128250.resetTrackInfoScroll(audio);
        // The flag is set before showDialog, so it is already true when the dialog is built.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
