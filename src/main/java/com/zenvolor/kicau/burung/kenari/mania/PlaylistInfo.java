/*
 * Mutable record of a playlist entry's title, artist, album, genre and tag list, linked to its
 * owning PlaylistParser. All strings start empty and tags start as an empty list, so readers need
 * no null checks.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import java.util.ArrayList;
import java.util.List;

final class PlaylistInfo {
    final PlaylistParser owner;
    String title;
    String artist;
    String album;
    String genre;
    List tags;

    private PlaylistInfo(final PlaylistParser parser) {
        this.owner = parser;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tags = new ArrayList();
    }

    PlaylistInfo(final PlaylistParser parser, final byte ignored) {
        this(parser);
    }
}
