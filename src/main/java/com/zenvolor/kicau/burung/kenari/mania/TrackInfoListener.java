package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Takes the tags MetadataLoadTask or StreamTrackLoadTask read from a track's audio. Called on the
 * UI thread, once per lookup that was not cancelled.
 */
interface TrackInfoListener {
    /** details is TrackDetails.empty() when nothing could be read. */
    void onTrackInfo(TrackDetails details);
}
