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
        // The order is fixed: DIALOG_GETTING_INFO is removed before DIALOG_TRACK_INFO opens, and
        // showingTrackInfo is set before showDialog.
        audio.removeDialog(Audio128231.DIALOG_GETTING_INFO);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio128231.DIALOG_TRACK_INFO);
    }
}
