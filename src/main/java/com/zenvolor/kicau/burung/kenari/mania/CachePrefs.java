package com.zenvolor.kicau.burung.kenari.mania;

/**
 * AudioSettings under the names the CacheSync tasks read them by.
 */
final class CachePrefs {
    private CachePrefs() {
    }

    static boolean isPinningEnabled() {
        return AudioSettings.isKeepCacheEnabled();
    }

    static boolean isAutoCacheEnabled() {
        return AudioSettings.isAutoDownloadEnabled();
    }
}
