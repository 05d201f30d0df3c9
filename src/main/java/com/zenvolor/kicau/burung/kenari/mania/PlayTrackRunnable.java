package com.zenvolor.kicau.burung.kenari.mania;

final class PlayTrackRunnable implements Runnable {
    final Audio128231 audio;
    final AudioItem item;
    final LoadedTrack info;

    PlayTrackRunnable(Audio128231 audio, AudioItem item, LoadedTrack info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // The order is fixed: dialog 3 is removed before dialog 2 opens, and showingTrackInfo is
        // set before showDialog(2).
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
