/*
 * A single callback that carries the entry's URL and its new state.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Told by the cache map whenever an entry's state changes.
 */
interface CacheListener {
    void onStatusChange(String url, CacheState status);
}
