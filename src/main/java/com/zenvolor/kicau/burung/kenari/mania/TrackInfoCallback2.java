package com.zenvolor.kicau.burung.kenari.mania;

final class TrackInfoCallback2 implements TrackInfoListener {
    final AudioItem item;
    final Audio128233 player;

    TrackInfoCallback2(Audio128233 audio128233, AudioItem audioItem) {
        this.player = audio128233;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackDetails trackDetails) {
        this.player.removeDialog(3);
        Audio128233.clearInfoFields(this.player);
        this.player.infoTitle = this.item.getTitle();
        // Without details, artist, album and year become empty strings, so the dialog never sees
        // nulls. Title and genre always come from the item.
        if (trackDetails != null) {
            this.player.infoArtist = trackDetails.getArtist();
            this.player.infoAlbum = trackDetails.getAlbum();
            this.player.infoYear = trackDetails.getYear();
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoShoutcast = "";
        this.player.infoGenre = this.item.getGenre();
        Audio128233.prepareInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        // The finished task reference is dropped before the dialog is shown.
        Audio128233.clearTrackInfoTask(this.player);
        this.player.showDialog(2);
    }
}
