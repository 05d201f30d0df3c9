/*
 * Routes the result of a track load for one item back to the player. A loaded track goes with its
 * item to postTrackInfo. An error only records the URL, and only for the two ShoutcastInfoTask
 * codes.
 */
package com.zenvolor.kicau.burung.kenari.mania;

final class Audio128235$TrackLoadCallback implements LoadResultListener {
    final Audio128235 player;
    final AudioItem item;

    Audio128235$TrackLoadCallback(Audio128235 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        // The item captured at construction travels with the result, so the player knows which
        // request finished.
        this.player.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Codes -3 and -1 record the URL in lastBadHtml; every other code is ignored.
        switch (errorCode) {
            case ShoutcastInfoTask.ERROR_BAD_PAGE:
            case ShoutcastInfoTask.ERROR_UNREACHABLE:
                // Each matching error overwrites the previous URL, so only the latest one is kept.
                this.player.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
