package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Shows dialog 2 filled from the loaded track.
 */
final class Audio128249$PlayTrackRunnable implements Runnable {
    final Audio128249 audio;
    final AudioItem item;
    final LoadedTrack source;

    Audio128249$PlayTrackRunnable(Audio128249 audio128249, AudioItem item2, LoadedTrack loadedTrack) {
        this.audio = audio128249;
        this.item = item2;
        this.source = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.source);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
