/*
 * The constants fall into groups for a manager's three steps, load, expand and save, each with its
 * in-progress value followed by its outcomes.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The last step of a playlist manager, persisted by name in its preferences and sent in the
 * STATUS extra of its broadcasts.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
