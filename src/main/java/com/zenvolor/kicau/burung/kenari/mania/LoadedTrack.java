/*
 * An immutable value of six counters and a title. The shared EMPTY instance is all zeros with an
 * empty title. Because of the identity test, a track built separately with all zeros still counts
 * as a real status.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * A live stream's status as its SHOUTcast server's status page (7.html) reports it, for the
 * Track info dialog. LoadedTrack.empty() stands for "no status" and the screens compare it by
 * identity.
 */
final class LoadedTrack {
    /**
     * Built once, so empty() always returns the same object.
     */
    private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

    private final int streamStatus;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Stores the arguments as given, with no checks, so a null songTitle stays null.
     */
    LoadedTrack(int streamStatus, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String songTitle) {
        this.streamStatus = streamStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static LoadedTrack empty() {
        return EMPTY;
    }

    /** Nonzero while the server has a source on air. */
    int getStreamStatus() {
        return streamStatus;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    /** The song on air; "" when the server names none. */
    String getSongTitle() {
        return songTitle;
    }
}
