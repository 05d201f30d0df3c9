/*
 * Opens the track info dialog for a stream on Audio128250. Audio128250.fillStreamTrackInfo writes
 * the fields from the item and the loaded track, resetTrackInfoScroll resets the saved offset, and
 * showingTrackInfo is set before dialog 2 opens.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Fills Audio128250's track-info fields from a live stream's status and shows the dialog. */
final class Audio128250$TrackInfoPoster implements Runnable {

    final Audio128250 audio;
    final AudioItem item;
    final LoadedTrack metadata;

    Audio128250$TrackInfoPoster(Audio128250 audio, AudioItem item, LoadedTrack metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The loading dialog (id 3) goes first, and the fields are filled before the track-info
        // dialog (id 2) opens with them.
        audio.removeDialog(3);
        // Unlike Audio128250$TrackInfoCallback, it does not clear the lookup task or the state of
        // the pending lookup.
        Audio128250.fillStreamTrackInfo(audio, item, metadata);
        Audio128250.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
