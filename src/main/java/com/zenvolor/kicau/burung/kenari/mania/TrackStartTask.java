package com.zenvolor.kicau.burung.kenari.mania;

/** Fills the track-info fields from a loaded track, shows the track-info
 * dialog and updates the title for the item. */
final class TrackStartTask implements Runnable {

    final Audio128251 audio;
    final AudioItem item;
    final LoadedTrack track;

    TrackStartTask(Audio128251 audio, AudioItem item, LoadedTrack track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // The fields are filled before showDialog(2), so the dialog opens with current values; the
        // title update runs last.
        audio.removeDialog(3);
        Audio128251.fillTrackInfo(audio, item, track);
        Audio128251.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio128251.checkNewHtml(audio, item.getSource());
    }
}
