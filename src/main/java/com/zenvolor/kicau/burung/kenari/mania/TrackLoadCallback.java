package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Hands a loaded track for one item back to the Audio128231 screen.
 */
final class TrackLoadCallback implements LoadResultListener {
    final Audio128231 audio;
    final AudioItem item;

    TrackLoadCallback(Audio128231 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        this.audio.showTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String html, int errorType) {
        switch (errorType) {
            // Only these two error types keep the failing HTML in lastBadHtml; every other type is
            // ignored.
            case ShoutcastInfoTask.ERROR_BAD_PAGE:
            case ShoutcastInfoTask.ERROR_UNREACHABLE:
                this.audio.lastBadHtml = html;
                break;
            default:
                break;
        }
    }
}
