/*
 * A plain holder of one entry's path, state, progress and complete flag. A new entry has an empty
 * path, NONE, zero progress and is incomplete.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * One entry of the audio cache map. Only AudioCacheMap changes it.
 */
final class CacheItem {
    String filePath = "";
    CacheState state = CacheState.NONE;
    int progress;
    boolean complete;

    /**
     * A new blank entry, returned for a URL that has none.
     */
    static CacheItem empty() {
        return new CacheItem();
    }

    boolean isComplete() {
        return complete;
    }

    CacheState getState() {
        return state;
    }
}
