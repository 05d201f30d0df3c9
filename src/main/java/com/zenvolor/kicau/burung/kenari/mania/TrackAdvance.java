package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Why a playlist moves to its next track, which decides how the repeat mode applies.
 */
enum TrackAdvance {
    /** The user asked for the next track. */
    MANUAL,
    /** The current track finished playing. */
    ON_COMPLETION
}
