/*
 * Every call is keyed by source URL, the value Playlist.getTrackId supplies. Under the rules
 * above, callers need not check hasItem before setting or reading an entry.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The audio cache: one entry per source URL with its file path, state, stored progress and
 * complete flag. Setters create the entry when the URL has none; getters of a missing URL return
 * empty values.
 */
interface CacheStore {
    CacheItem getItem(String url);

    boolean hasItem(String url);

    /** Stored playback position of the URL's track. */
    void setProgress(String url, int progress);

    void setFilePath(String url, String filePath);

    void setStatus(String url, CacheState status);

    /**
     * Sets both in one call; the arguments come as progress then status, the reverse of the
     * method's name.
     */
    void setStatusAndProgress(String url, int progress, CacheState status);

    /** True once the URL's file has been downloaded in full. */
    void setComplete(String url, boolean complete);

    /** True when the URL has an entry whose download is complete. */
    boolean isCached(String url);

    /**
     * The directory on external storage that createFilePath paths lie in;
     * AudioSettings.isStorageReady tells whether it can be written.
     */
    String getCacheDirectory();

    void setListener(CacheListener listener);

    CacheState getStatus(String url);

    String getFilePath(String url);

    /** Name of the stored file, without its directory. */
    String getFileName(String url);

    /** The path in the cache directory where the URL's file is downloaded to. */
    String createFilePath(String url);
}
