/*
 * Answers the cache code's questions about storage and its two switches through static getters.
 * Both switches are compile-time constants, so every getter returns the same value for the life of
 * the process, and the private constructor keeps the class from being instantiated.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.Environment;

/**
 * The audio cache's settings. The app has no settings screen, so they are fixed here.
 */
final class AudioSettings {
    /**
     * A downloaded track keeps its complete flag while its file is on disk.
     */
    private static final boolean KEEP_CACHE = true;

    /**
     * The screens' cache checks leave queued entries alone: a download starts only when asked for.
     */
    private static final boolean AUTO_DOWNLOAD = false;

    private AudioSettings() {
    }

    /**
     * True while external storage, which holds the cache directory, is mounted for writing.
     */
    static boolean isStorageReady() {
        // Compares against MEDIA_MOUNTED only, so a card that is mounted read-only
        // (MEDIA_MOUNTED_READ_ONLY) or absent yields false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isKeepCacheEnabled() {
        return KEEP_CACHE;
    }

    /**
     * The keep-cache setting under the name CheckCacheTask reads it by.
     */
    static boolean isAutoDeleteEnabled() {
        return KEEP_CACHE;
    }

    static boolean isAutoDownloadEnabled() {
        return AUTO_DOWNLOAD;
    }
}
