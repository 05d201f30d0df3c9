/*
 * Holds six tag strings fixed at construction. Only artist, album and year have getters; title,
 * duration and genre are read through the package-visible fields.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The tags read from a track's audio file for the Track info dialog. Made by TrackDetailsBuilder;
 * a tag the file lacks is "".
 */
final class TrackDetails {
    /**
     * Built once from an untouched builder, so every tag is the builder's default "". empty()
     * always returns this same instance, which can be compared by identity.
     */
    private static final TrackDetails EMPTY = new TrackDetailsBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackDetails(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The one result of a lookup that read nothing; all tags are "". */
    static TrackDetails empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
