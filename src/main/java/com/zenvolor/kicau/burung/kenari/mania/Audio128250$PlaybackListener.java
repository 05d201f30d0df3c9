/*
 * A LoadResultListener created for one requested item on Audio128250. Success passes the item and
 * the loaded track to Audio128250.requestTrackInfoDisplay. Failure keeps the address only for
 * ShoutcastInfoTask.ERROR_BAD_PAGE and ERROR_UNREACHABLE, storing it in lastBad7Html.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/** Hands a loaded track for an item back to the activity and remembers the
 * failing address on certain load errors. */
final class Audio128250$PlaybackListener implements LoadResultListener {

    final Audio128250 audio;
    final AudioItem item;

    Audio128250$PlaybackListener(Audio128250 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack) {
        // The result goes back together with the item it was requested for.
        Audio128250.requestTrackInfoDisplay(audio, item, loadedtrack);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Only error codes -1 and -3 keep the failing address in lastBad7Html; every other code leaves
        // the activity untouched.
        switch (errorType) {
            case ShoutcastInfoTask.ERROR_BAD_PAGE:
            case ShoutcastInfoTask.ERROR_UNREACHABLE:
                // Each matching error overwrites the previous address, so only the latest one is
                // kept.
                audio.lastBad7Html = html;
                break;

            default:
                break;
        }
    }
}
