package com.zenvolor.kicau.burung.kenari.mania;

/** Hands a loaded track for an item back to the activity and remembers the
 * failing address on certain load errors. */
final class PlaybackListener implements LoadResultListener {

    final Audio128251 audio;
    final AudioItem item;

    PlaybackListener(Audio128251 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result) {
        // The result goes back with the item it was requested for.
        Audio128251.postTrackInfo(audio, item, result);
    }

    @Override
    public final void onError(String html, int errorType) {
        // An unreachable or a bad status page keeps the failing address in lastHtml; other errors
        // are ignored.
        switch (errorType) {
            case ShoutcastInfoTask.ERROR_UNREACHABLE:
            case ShoutcastInfoTask.ERROR_BAD_PAGE:
                audio.lastHtml = html;
                break;
        }
    }
}
