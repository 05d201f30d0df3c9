package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Takes what ShoutcastInfoTask read from a live stream's status page. Called on the UI thread:
 * onError first when the lookup failed, then onTrackLoaded in every case.
 */
interface LoadResultListener {
    /** track is LoadedTrack.empty() when the status page gave nothing. */
    void onTrackLoaded(LoadedTrack track);

    /**
     * html is the stream URL the lookup was given; errorType is one of ShoutcastInfoTask's
     * ERROR_ codes. -1 and -3 mean the page will not do, so the screens skip that URL next time.
     */
    void onError(String html, int errorType);
}
