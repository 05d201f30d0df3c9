/*
 * parse walks the text line by line with two kinds of state. entryTitle and entryType hold what
 * the last #EXTINF said and are reset after each entry. info keeps the playlist-level tags for the
 * rest of the file, and for later calls too, since it is a field. describe turns info into each
 * entry's description when that entry is read, so a tag later in the file never reaches earlier
 * entries.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an extended M3U playlist. #PLAYLIST, #EXTART, #EXTALB, #EXTGENRE and #EXTGRP fill the
 * PlaylistInfo, which applies to the entries after them; "#EXTINF:seconds,title" names the next
 * entry, and -1 seconds marks a live stream. Entry lines are resolved against the playlist's own
 * address. Other lines starting with '#' are skipped.
 */
final class PlaylistParser {

    /**
     * Shared by every parse call on this parser, so a second parse would start with the first
     * file's tags; the expander creates a new parser for each list.
     */
    final PlaylistInfo info = new PlaylistInfo(this, (byte) 0);

    List<AudioItem> parse(String text, URL base) throws MalformedURLException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        String entryTitle = "";
        TrackType entryType = TrackType.REMOTE;
        // Splits on LF or CRLF, so files with either line ending parse alike.
        for (String rawLine : text.split("\r?\n")) {
            String line = rawLine.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                // "#EXTINF:-1,Live" gives seconds "-1" and title "Live". Without a comma the whole
                // value is the duration and the title stays empty.
                String seconds = comma >= 0 ? value.substring(0, comma).trim() : value.trim();
                entryTitle = comma >= 0 ? value.substring(comma + 1).trim() : "";
                // Any duration starting with '-' marks a stream; the number itself is never
                // parsed.
                entryType = seconds.startsWith("-") ? TrackType.STREAM : TrackType.REMOTE;
            } else if (line.startsWith("#PLAYLIST:")) {
                info.title = line.substring("#PLAYLIST:".length()).trim();
            } else if (line.startsWith("#EXTART:")) {
                info.artist = line.substring("#EXTART:".length()).trim();
            } else if (line.startsWith("#EXTALB:")) {
                info.album = line.substring("#EXTALB:".length()).trim();
            } else if (line.startsWith("#EXTGENRE:")) {
                info.genre = line.substring("#EXTGENRE:".length()).trim();
            } else if (line.startsWith("#EXTGRP:")) {
                // Groups accumulate, so each later entry's description lists all the groups seen
                // so far.
                info.tags.add(line.substring("#EXTGRP:".length()).trim());
            } else if (!line.startsWith("#")) {
                // Relative lines resolve against base, so "song.mp3" points next to the list's own
                // file. A line that cannot form a URL throws MalformedURLException and ends the
                // whole parse.
                String source = new URL(base, line).toString();
                AudioItem item = new AudioItem(source, entryTitle, describe(), entryType);
                item.artist = info.artist;
                item.album = info.album;
                items.add(item);
                // Reset so that a title or stream mark applies to one entry only.
                entryTitle = "";
                entryType = TrackType.REMOTE;
            }
        }
        return items;
    }

    /** The playlist title, genre and tags known so far, joined by ", ". */
    private String describe() {
        // With title "Birds", genre "" and tags "a" and "b" the result is "Birds, a, b". Empty
        // parts are skipped, and an empty title adds no leading comma.
        StringBuilder text = new StringBuilder(info.title);
        List<Object> parts = new ArrayList<Object>();
        parts.add(info.genre);
        parts.addAll(info.tags);
        for (Object part : parts) {
            if (part.toString().length() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
