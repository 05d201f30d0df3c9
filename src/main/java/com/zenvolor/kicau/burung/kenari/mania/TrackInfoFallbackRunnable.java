package com.zenvolor.kicau.burung.kenari.mania;

final class TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Audio128233 player;

    TrackInfoFallbackRunnable(Audio128233 audio128233, AudioItem audioItem) {
        this.player = audio128233;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio128233.clearInfoFields(this.player);
        Audio128233.clearTrackInfoTask(this.player);
        this.player.infoTitle = this.item.getTitle();
        // Fields without an item source are set to empty strings rather than left from a previous
        // track.
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoGenre = this.item.getGenre();
        Audio128233.prepareInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
