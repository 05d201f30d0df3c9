/*
 * Each setter replaces one tag with the given value, or "" for null, and returns the builder, so
 * calls chain and a tag set twice keeps the last value. build copies the current six values into a
 * new TrackDetails, so one builder can make several results.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Collects the tags MediaMetadataRetriever.extractMetadata gives into a TrackDetails. A tag the
 * file lacks comes as null and is kept as "", so the dialog never sees null.
 */
final class TrackDetailsBuilder {
    /**
     * Every field starts as "", so a tag whose setter is never called also ends up "", which
     * TrackDetails.empty() depends on.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    TrackDetailsBuilder title(String title) {
        this.title = orEmpty(title);
        return this;
    }

    TrackDetailsBuilder artist(String artist) {
        this.artist = orEmpty(artist);
        return this;
    }

    TrackDetailsBuilder album(String album) {
        this.album = orEmpty(album);
        return this;
    }

    TrackDetailsBuilder year(String year) {
        this.year = orEmpty(year);
        return this;
    }

    TrackDetailsBuilder duration(String duration) {
        this.duration = orEmpty(duration);
        return this;
    }

    TrackDetailsBuilder genre(String genre) {
        this.genre = orEmpty(genre);
        return this;
    }

    TrackDetails build() {
        return new TrackDetails(title, artist, album, year, duration, genre);
    }
}
