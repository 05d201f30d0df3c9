package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Shows dialog 2 filled from the loaded track. It starts loadTrackInfo for the item's URL only
 * after the dialog is up.
 */
final class PlayTrackRunnable2 implements Runnable {
    final Audio128232 audio;
    final AudioItem item;
    final LoadedTrack source;

    PlayTrackRunnable2(Audio128232 audio128232, AudioItem item2, LoadedTrack loadedTrack) {
        this.audio = audio128232;
        this.item = item2;
        this.source = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio128232.fillTrackInfo(this.audio, this.item, this.source);
        Audio128232.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio128232.loadTrackInfo(this.audio, this.item.getUrl());
    }
}
