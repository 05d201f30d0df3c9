/*
 * Maps each track_types word to a constant through its word field. fromWord scans values() in
 * declaration order and falls back to ASSET.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The kind of a track, named by the words of a screen's track_types array.
 */
enum TrackType {
    /** A file under the playlist's folder in the app's assets. */
    ASSET("asset"),
    /** A live stream at a URL. */
    STREAM("stream"),
    /** An audio file at a URL, which can be downloaded to the cache. */
    REMOTE("remote"),
    /** A remote M3U playlist whose entries PlaylistExpander puts in its place. */
    PLAYLIST("playlist");

    final String word;

    TrackType(String word) {
        this.word = word;
    }

    /**
     * The type a track_types word names, ignoring case and surrounding blanks. An unknown or
     * missing word is an asset.
     */
    static TrackType fromWord(String word) {
        if (word != null) {
            for (TrackType type : values()) {
                // Only the input is trimmed: " Stream " matches STREAM, while "live" or "" matches
                // nothing, and the loop falls through to ASSET.
                if (type.word.equalsIgnoreCase(word.trim())) {
                    return type;
                }
            }
        }
        return ASSET;
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    /** True for a track played from the app itself rather than from an address. */
    boolean isLocal() {
        // Only ASSET is local. STREAM, REMOTE and PLAYLIST all count as addresses, and of those
        // only STREAM is a live stream.
        return this == ASSET;
    }
}
