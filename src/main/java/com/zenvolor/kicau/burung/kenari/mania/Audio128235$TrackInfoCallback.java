/*
 * Turns fetched details for one item into the player's track info dialog. The callback holds the
 * player and the item it was built with. onTrackInfo closes the please-wait dialog and clears
 * pendingItem. It then copies the title and description from the item and the artist, album and
 * year from the details, blanks the shoutcast field, resets scrolling and shows the track info
 * dialog.
 */
package com.zenvolor.kicau.burung.kenari.mania;

final class Audio128235$TrackInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Audio128235 player;

    Audio128235$TrackInfoCallback(Audio128235 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackDetails trackDetails) {
        this.player.removeDialog(Audio128235.PLEASE_WAIT_DIALOG_ID);
        this.player.pendingItem = null;
        this.player.infoTitle = this.item.getTitle();
        // Without details, artist, album and year become empty strings, so the dialog never sees
        // nulls. Title and description always come from the item.
        if (trackDetails != null) {
            this.player.infoArtist = trackDetails.getArtist();
            this.player.infoAlbum = trackDetails.getAlbum();
            this.player.infoYear = trackDetails.getYear();
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        // The shoutcast field is always blanked here, which overwrites any value left by an
        // earlier dialog.
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.getDescription();
        // Every opening of the dialog starts at scroll offset 0.
        this.player.scrollY = 0;
        this.player.showingTrackInfo = true;
        // The finished task reference is dropped before the dialog is shown.
        this.player.trackInfoTask = null;
        this.player.showDialog(Audio128235.TRACK_INFO_DIALOG_ID);
    }
}
