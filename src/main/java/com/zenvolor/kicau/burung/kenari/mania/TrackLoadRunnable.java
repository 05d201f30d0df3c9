package com.zenvolor.kicau.burung.kenari.mania;

final class TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack callback;
    final Audio128233 player;

    TrackLoadRunnable(Audio128233 audio128233, AudioItem audioItem, LoadedTrack track) {
        this.player = audio128233;
        this.item = audioItem;
        this.callback = track;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio128233.postTrackInfo(this.player, this.item, this.callback);
        Audio128233.prepareInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        Audio128233.setTrackTitle(this.player, this.item.getUrl());
    }
}
