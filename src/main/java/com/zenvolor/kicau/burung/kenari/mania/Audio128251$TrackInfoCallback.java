/*
 * Takes the result of a track-details lookup for one AudioItem, writes it into the activity's
 * track-info fields and opens the track-info dialog. Title and description always come from the
 * item. Artist, album and year come from the lookup. Shoutcast is always blank. The loading dialog
 * and the info task are cleared before any field is written.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Fills the track-info fields from the looked-up details (or blanks them)
 * and shows the track-info dialog. */
final class Audio128251$TrackInfoCallback implements TrackInfoListener {

    final Audio128251 audio;
    final AudioItem item;

    Audio128251$TrackInfoCallback(Audio128251 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackDetails trackdetails) {
        // The loading dialog (id 3) is removed before the track-info dialog (id 2) is shown.
        audio.removeDialog(3);
        Audio128251.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (trackdetails != null) {
            // These values are copied exactly as the details return them. Only the null branch
            // below puts empty strings in.
            audio.trackInfoArtist = trackdetails.getArtist();
            audio.trackInfoAlbum = trackdetails.getAlbum();
            audio.trackInfoYear = trackdetails.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // This field is blank on both branches, so no lookup result ever fills it.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio128251.resetScrollY(audio);
        // Set before showDialog; the cancel and click listeners clear it when the dialog closes.
        audio.showingTrackInfo = true;
        // The pending item is cleared just before the dialog opens, after every field has been
        // filled from it.
        Audio128251.clearPendingItem(audio);
        audio.showDialog(2);
    }
}
