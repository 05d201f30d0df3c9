/*
 * Eleven states with no data of their own. The broadcast carries the constant's name, so renaming
 * a constant changes what receivers get.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * State of one entry of the audio cache map: its download, and its playback once cached.
 * AudioCacheService sends the constant's name in its STATUS_CHANGE broadcast.
 */
enum CacheState {
    /** No entry, or an entry that holds only a stored progress. */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    /** In cache and idle, or its file is gone after a delete. */
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
