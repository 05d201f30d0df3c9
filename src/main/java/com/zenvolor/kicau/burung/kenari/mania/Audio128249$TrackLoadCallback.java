/*
 * A LoadResultListener bound to one item. On success the item and the loaded track go to
 * showTrackInfo. On failure the HTML is stored in lastBadHtml for the two ShoutcastInfoTask
 * constants, and nothing here closes a dialog.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Hands a loaded track for one item back to the Audio128249 screen.
 */
final class Audio128249$TrackLoadCallback implements LoadResultListener {
    final Audio128249 audio;
    final AudioItem item;

    Audio128249$TrackLoadCallback(Audio128249 audio128249, AudioItem item2) {
        this.audio = audio128249;
        this.item = item2;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        // The item is fixed at construction, so each requested item needs its own callback.
        this.audio.showTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String html, int errorType) {
        switch (errorType) {
            // Only error types -3 and -1 keep the failing HTML in lastBadHtml; all other types are
            // dropped.
            case ShoutcastInfoTask.ERROR_BAD_PAGE:
            case ShoutcastInfoTask.ERROR_UNREACHABLE:
                this.audio.lastBadHtml = html;
                break;
            default:
                break;
        }
    }
}
